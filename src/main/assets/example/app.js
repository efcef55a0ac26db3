// The example app: builds its screen through the native bridge and prints what comes back.
var bridge = tabris.nativeBridge;

// layoutData applies to a view that is in its parent, so the parent's children are set first
function create(id, type, properties, layoutData, parent, children) {
  bridge.create(id, type, properties);
  bridge.set(parent, {children: children});
  bridge.set(id, {layoutData: layoutData});
}

function color(r, g, b) {
  return {type: 'color', color: [r, g, b, 255]};
}

bridge.create('$app', 'tabris.App', {});
bridge.create('$content', 'tabris.ContentView', {background: color(240, 240, 240)});

// A flex layout: a row of texts spread across a blue bar
create('$bar', 'tabris.Composite', {
  background: color(33, 100, 200),
  layout: {display: 'flex', flexDirection: 'row', justifyContent: 'space-between', alignItems: 'center'}
}, {left: 16, top: 16, right: 16, height: 64}, '$content', ['$bar']);
create('$flex', 'tabris.TextView', {text: 'Flex', textColor: [255, 255, 255, 255], font: {size: 20}},
  {flexMargin: {left: [0, 12]}}, '$bar', ['$flex']);
create('$layout', 'tabris.TextView', {text: 'layout', textColor: [255, 255, 255, 255], font: {size: 20}},
  {}, '$bar', ['$flex', '$layout']);
create('$row', 'tabris.TextView', {text: 'row', textColor: [255, 255, 255, 255], font: {size: 20}},
  {flexMargin: {right: [0, 12]}}, '$bar', ['$flex', '$layout', '$row']);

// A constraint layout: texts placed relative to the card and to each other
create('$card', 'tabris.Composite', {background: color(255, 236, 179)},
  {left: 16, top: ['$bar', 16], right: 16, height: 180}, '$content', ['$bar', '$card']);
create('$title', 'tabris.TextView', {text: 'Constraint layout', font: {size: 22, weight: 'bold'}},
  {left: 16, top: 16}, '$card', ['$title']);
create('$markup', 'tabris.TextView', {
  markupEnabled: true,
  text: 'Text with <b>bold</b>, <i>italic</i> and a <a href="https://example.com">link</a>.',
  font: {size: 16}
}, {left: 16, top: ['$title', 8], right: 16}, '$card', ['$title', '$markup']);
create('$footer', 'tabris.TextView', {text: 'centered at the bottom', textColor: [120, 90, 0, 255]},
  {centerX: 0, bottom: 16}, '$card', ['$title', '$markup', '$footer']);

console.print('log', 'Hello from the example app');
bridge.create('$encoder', 'tabris.TextEncoder', {});
var bytes = new Uint8Array(bridge.call('$encoder', 'encodeSync', {text: 'Tabris', encoding: 'utf-8'}));
console.print('info', 'encodeSync("Tabris") gave ' + bytes.length + ' bytes');
