package unnamed;

/**
 * The answer to a login; every field stays null until the reply holds it.
 */
public class LoginResult {
	final LoginRequest request;
	public String sid;
	public String autoLogin;
	public String time;
	public String nick;
	public String userId;
	public String ecode;
	public String message;

	public LoginResult(LoginRequest loginRequest) {
		request = loginRequest;
	}
}
