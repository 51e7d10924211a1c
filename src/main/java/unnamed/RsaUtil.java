/*
 * Encrypts bytes with an RSA public key through the Bouncy Castle provider, which the static block
 * registers when it is absent. createPublicKey builds a key from a modulus and exponent.
 * encryptToHex encrypts a string with the static publicKey, which must be assigned first, and
 * hex-encodes the result. Checked exceptions leave through rethrow, so callers of createPublicKey
 * and encryptBlocks can receive checked exceptions those methods do not declare.
 */
package unnamed;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaUtil {
	
	public static RSAPublicKey publicKey;

	static {
		// The "BC" provider that the cipher asks for, where the platform does not carry it.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public static String encryptToHex(String needEncryptStr) throws java.io.UnsupportedEncodingException {
		// getBytes uses the platform default charset, so the same text can give different bytes on
		// differently configured devices.
		byte[] ret=encryptBlocks(publicKey,needEncryptStr.getBytes());
		return HexUtil.toHex(ret);
	}
	/**
	 * 由模数和指数生成 RSA 公钥
	 *
	 * @param modulus 模数
	 * @param exponent 公钥指数
	 */
	public static RSAPublicKey createPublicKey(BigInteger modulus,
			BigInteger exponent) {
		try {
			RSAPublicKey rsaPublicKey;
			try {
				KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
				RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus,exponent);
				rsaPublicKey = (RSAPublicKey) kf
						.generatePublic(rsaPublicKeySpec);
			} catch (NoSuchAlgorithmException e) {
				// Only the message survives this rewrap; the original exception type and cause are
				// lost.
				throw new Exception(e.getMessage());
			}
			return rsaPublicKey;
		} catch (Exception e) {
			// rethrow itself throws e, and the throw keyword here only tells the compiler the
			// method ends.
			throw rethrow(e);
		}
	}

	/**
	 * RSA分块加密
	 *
	 * @param key    公钥
	 * @param encryptStr 需要加密的字节数组
	 */
	public static byte[] encryptBlocks(PublicKey key, final byte[] encryptStr) {
		try {
			try {
				SecureRandom random =new SecureRandom();
				Cipher cipher = Cipher.getInstance("RSA", "BC");
				cipher.init(Cipher.ENCRYPT_MODE, key,random);
				int blockSize = cipher.getBlockSize(); // 获得加密块大小
				int outputSize=cipher.getOutputSize(encryptStr.length);
				int len = encryptStr.length;
				int offSet=0;
				int leavedSize=encryptStr.length;
				int inputOffset=0;
				// Ceiling of len / blockSize. For example, 250 bytes with a 100-byte block gives 3
				// blocks of 100, 100 and 50 bytes, written at offsets 0, outputSize and 2 *
				// outputSize. Empty input gives 0 blocks and an empty array.
				int allSize = len % blockSize == 0 ? len / blockSize
							: (len / blockSize + 1);
				byte[] resultBytes=new byte[outputSize*allSize];
				while (leavedSize > 0) {
					if (leavedSize > blockSize) {
						cipher.doFinal(encryptStr, inputOffset, blockSize,resultBytes,offSet);
					} else {
						cipher.doFinal(encryptStr, inputOffset, leavedSize,resultBytes,offSet);
					}
					inputOffset+=blockSize;
					offSet+=outputSize;
					// After the last, possibly short, block this drops to zero or below, which
					// ends the loop.
					leavedSize=encryptStr.length-inputOffset;
				}
				return resultBytes;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	// 原样抛出受检异常而不在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
