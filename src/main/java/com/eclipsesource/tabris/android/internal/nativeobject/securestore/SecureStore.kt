package com.eclipsesource.tabris.android.internal.nativeobject.securestore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * The ClientStore's surface with the values encrypted (AES/GCM) under a key that lives in the
 * device's AndroidKeyStore; the keys are kept as they are, the values as Base64 of IV and
 * ciphertext in the app's own SharedPreferences.
 */
class SecureStore(context: Context) {

  /**
   * The preferences are private to the app. Keys are stored in plain text; only the values are
   * encrypted.
   */
  private val prefs = context.getSharedPreferences(".tabris-android-secure-store", Context.MODE_PRIVATE)

  fun setItem(key: String, value: String) = prefs.edit {
    // Initializing without parameters lets the keystore generate a new 12-byte IV for every write.
    val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, secretKey()) }
    // The stored value is the IV followed by the ciphertext and a 16-byte GCM tag. A 5-byte value
    // gives 12+5+16 = 33 bytes, which is 44 Base64 characters.
    putString(key, Base64.encodeToString(cipher.iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP))
  }

  fun getItem(key: String): String? = prefs.getString(key, null)?.let {
    val bytes = Base64.decode(it, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(TRANSFORMATION)
    // The IV is the first 12 bytes, with a 128-bit tag. doFinal throws if the data or the key no
    // longer match.
    cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(128, bytes, 0, IV_LENGTH))
    String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH))
  }

  fun removeItem(key: String) = prefs.edit { remove(key) }

  fun clear() = prefs.edit { clear() }

  fun keys() = prefs.all.keys.toList()

  /**
   * The key is made on first use and stays in the keystore; it never leaves it on a device.
   */
  private fun secretKey(): SecretKey {
    // The AndroidKeyStore must be loaded before use, and it takes no input stream.
    val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
    return keyStore.getKey(KEY_ALIAS, null) as? SecretKey
        ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE).run {
          init(KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
              .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
              .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
              .build())
          // generateKey stores the key under the alias, so later calls find it with getKey.
          generateKey()
        }
  }

  companion object {
    private const val KEY_STORE = "AndroidKeyStore"
    private const val KEY_ALIAS = "tabris-secure-store"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH = 12
  }
}
