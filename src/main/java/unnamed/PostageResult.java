package unnamed;

/**
 * Postage and badge texts of one item; each stays null until the reply holds it.
 */
public class PostageResult {
	public String postage;
	public String type;
	public String zpbz;
	public String qtth;
	public String rsms;
}
