// The example app: creates native objects through the bridge and prints what comes back.
var bridge = tabris.nativeBridge;

bridge.create('$app', 'tabris.App', {});
console.print('log', 'Hello from the example app');

bridge.create('$encoder', 'tabris.TextEncoder', {});
var bytes = new Uint8Array(bridge.call('$encoder', 'encodeSync', {text: 'Tabris', encoding: 'utf-8'}));
console.print('info', 'encodeSync("Tabris") gave ' + bytes.length + ' bytes');
