package unnamed;

import java.security.SecureRandom;

/**
 * The random source handed to the RSA cipher's init.
 */
public class RsaCipherParams extends SecureRandom {
}
