package unnamed;

/**
 * Postage and badges plus the seller facts of one item; each stays null until the reply holds it.
 */
public class ItemDetail extends PostageResult {
	public String location;
	public String sold;
	public String nick;
	public String userId;
}
