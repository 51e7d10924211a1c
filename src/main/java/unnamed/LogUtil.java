package unnamed;

public class LogUtil {

	/**
	 * Every message is discarded; both arguments are ignored.
	 */
	public static void log(int level, String msg){
	}  // log() close
}   // class close
