package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Unescapes named and numeric character entities in text.
 */
public class EntityUnescaper 
{
	/**
	 * Unescapes any entities in the text, looking named entities up in the
	 * given table.
	 * 
	 * @param entities
	 *        the EntityTable containing the entities, may be null
	 * @param str
	 *        the String to unescape, may be null
	 * @return the unescaped String, the input if nothing was unescaped or an
	 *         IOException occurred, null if null string input
	 */
	public static String unescape(EntityTable entities, String str)
	{
		// The same String instance is returned when nothing was unescaped or writing failed.
		String retval = str;

		if (str == null)
			return null;
		try
		{
			StringWriter writer = new StringWriter(str.length());
			if (unescapeTo(entities, str, writer))
				retval = writer.toString();
		} catch (IOException e)
		{
			retval = str;
		}

		return retval;
	}

	/**
	 * Unescapes any entities in the text using the default entity table.
	 * 
	 * @param str
	 *        the String to unescape, may be null
	 * @return the unescaped String, null if null string input
	 */
	public static String unescape(String str)
	{
		return unescape(EntityTable.DEFAULT, str);
	}

	/**
	 * Unescapes an entity text, writing the result to a Writer.
	 * 
	 * @param entities
	 *        the EntityTable containing the entities
	 * @param str
	 *        the String to unescape, may be null
	 * @param writer
	 *        the Writer to write unescaped text into
	 * @return true if at least one entity was unescaped, false otherwise
	 * @throws IOException
	 *         if an IOException occurs
	 */
	private static boolean unescapeTo(EntityTable entities, String str,
			Writer writer) throws IOException
	{
		boolean retval = false;
		if (writer == null)
			throw new IllegalArgumentException("The Writer must not be null");
		if (str != null)
		{
			for (int index = 0; index < str.length(); ++index)
			{
				char ch = str.charAt(index);
				if (ch == '&')
				{
					// uses index+1 because it won't be at index
					int semiControl = str.indexOf(';', index + 1);
					// An entity needs at least two characters between '&' and ';'. "&lt;" (index
					// 0, ';' at 3) passes; "&a;" is copied unchanged.
					if (semiControl != -1 && ((index + 1) < (semiControl - 1)))
					{
						if (str.charAt(index + 1) == '#')
						{
							// Decimal needs two or more digits: "&#65;" gives 'A', but "&#5;" is
							// written as "&#" followed by the rest.
							if ((index + 2) < (semiControl - 1))
							{
								// is it hex
								char marker = str.charAt(index + 2);
								if (marker == 'x' || marker == 'X')
								{
									// Hex needs two or more digits after the x: "&#x41;" gives
									// 'A'.
									if ((index + 3) < (semiControl - 1))
									{
										try
										{
											// Writer.write(int) writes only the low 16 bits, so
											// code points above 0xFFFF are not written as
											// surrogate pairs.
											writer.write(Integer.parseInt(str.substring(index + 3, semiControl), 16));
											retval = true;
										} catch (NumberFormatException nfe)
										{
											// On a bad number only "&#" is emitted; skipping past
											// '#' lets the loop copy the rest as plain text.
											writer.write(ch);
											writer.write('#');
											++index;
											continue;
										}
									} else
									{
										writer.write(ch);
										writer.write('#');
										++index;
										continue;
									}
								} else
								{
									try
									{
										writer.write(Integer.parseInt(str.substring(index + 2, semiControl), 10));
										retval = true;
									} catch (NumberFormatException nfe)
									{
										writer.write(ch);
										writer.write('#');
										++index;
										continue;
									}
								}
							} else
							{
								writer.write(ch);
								writer.write('#');
								++index;
								continue;
							}
							// Jumps to the ';'; the loop increment then moves past it.
							index = semiControl;
						} else
						{
							String entity = str.substring(index + 1, semiControl);
							int code = entities != null ? entities.getEntityCode(entity) : -1;
							if (code != -1)
							{
								// passing an integer writes it as a char, not a string
								writer.write(code);
								retval = true;
							} else
							{
								// Unknown names, or any name when the table is null, are copied
								// back as written.
								writer.write('&');
								writer.write(entity);
								writer.write(';');
							}
							index = semiControl;
						}
					} else
					{
						writer.write(ch);
					}
				} else
				{
					writer.write(ch);
				}
			}
		}
		return retval;
	}
}
