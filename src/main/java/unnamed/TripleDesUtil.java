/*
 * Triple-DES helpers that build the key, run the DESede cipher and pass data through Base64.
 * encrypt returns the Base64 bytes of the ciphertext, and decrypt expects such bytes. Both return
 * null on any failure after printing the stack trace.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES 加密解密工具类
 */
public class TripleDesUtil {

	/**
	 * 3DES 加密，结果为 Base64 编码
	 * @param secretKeyBytes 密钥
	 * @param srcBytes 加密的源
	 */
	public static byte[] encrypt(byte[] secretKeyBytes,byte[] srcBytes) {
		try {
			// The key spec needs 24 bytes. Longer keys are cut to their first 24 bytes and shorter
			// ones fill only the front of the array, so encrypt and decrypt must be given the same
			// key bytes.
			byte realKey[]=new byte[24];
			if(secretKeyBytes.length>=24){
				System.arraycopy(secretKeyBytes, 0, realKey, 0, 24);
			}else{
				System.arraycopy(secretKeyBytes, 0, realKey, 0, secretKeyBytes.length);
			}
			DESedeKeySpec key_spec = new DESedeKeySpec(realKey);
			SecretKeyFactory key_factory = SecretKeyFactory.getInstance("DESede");
			SecretKey sec_key = key_factory.generateSecret(key_spec);
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, sec_key);
			byte[] encrypted=cipher.doFinal(srcBytes);
			return Base64.encode(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 3DES 解密，源为 Base64 编码
	 * @param secretKeyBytes 密钥
	 * @param srcBytes 解密的源
	 */
	public static byte[] decrypt(byte[] secretKeyBytes, byte[] srcBytes) {
		try {

			byte[] base64decode=Base64.decode(srcBytes);
			byte realKey[]=new byte[24];
			if(secretKeyBytes.length>=24){
				System.arraycopy(secretKeyBytes, 0, realKey, 0, 24);
			}else{
				System.arraycopy(secretKeyBytes, 0, realKey, 0, secretKeyBytes.length);
			}
			DESedeKeySpec key_spec = new DESedeKeySpec(realKey);
			SecretKeyFactory key_factory = SecretKeyFactory.getInstance("DESede");
			SecretKey sec_key = key_factory.generateSecret(key_spec);
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, sec_key);

			return cipher.doFinal(base64decode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
