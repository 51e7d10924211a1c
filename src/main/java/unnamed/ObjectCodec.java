/*
 * Declares object creation, object-to-object decoding, and encoding into a long.
 */
package unnamed;

public interface ObjectCodec {
	public Object createEmpty();
	public Object decode(Object src);
	public long encode(Object src);
}
