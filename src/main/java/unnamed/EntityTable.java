package unnamed;

import java.util.Map;

import org.apache.commons.text.translate.EntityArrays;

/**
 * The named entities of HTML 4.0 (the XML basics, ISO-8859-1 and the HTML 4.0 symbols) and their
 * code points.
 */
public class EntityTable {
	public static final EntityTable DEFAULT = new EntityTable(EntityArrays.BASIC_UNESCAPE,
			EntityArrays.ISO8859_1_UNESCAPE, EntityArrays.HTML40_EXTENDED_UNESCAPE);

	private final Map<CharSequence, CharSequence>[] tables;

	@SafeVarargs
	private EntityTable(Map<CharSequence, CharSequence>... tables) {
		this.tables = tables;
	}

	/**
	 * The code point of the entity name (without '&' and ';'), or -1 when the name is unknown.
	 */
	public int getEntityCode(String name) {
		String entity = "&" + name + ";";
		for (Map<CharSequence, CharSequence> table : tables) {
			CharSequence value = table.get(entity);
			if (value != null) {
				return Character.codePointAt(value, 0);
			}
		}
		return -1;
	}
}
