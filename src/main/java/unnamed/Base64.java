/*
 * Encodes bytes to standard Base64 text and back, and can break the encoded output into
 * 76-character lines. The class initializer builds two static tables once: one maps 6-bit values
 * to alphabet bytes and the other maps them back. Both encodeWithBreaks and decode read these
 * tables. decode first runs its input through stripInvalid, which drops line breaks and any byte
 * outside the alphabet, then turns each 4-byte quad back into up to 3 bytes.
 */
package unnamed;

public class Base64 {
   static final byte[] lineSeparator = "\r\n".getBytes();
   /**
    * Indexed by input byte value; -1 marks bytes outside the alphabet, while entries for 'A'-'Z',
    * 'a'-'z', '0'-'9', '+' and '/' hold 0 to 63.
    */
   private static byte[] decodeTable = new byte[255];
   private static byte[] encodeTable = new byte[64];

   static {
      for(int i = 0; i < 255; ++i) {
         decodeTable[i] = -1;
      }

      for(int i = 90; i >= 65; --i) {
         decodeTable[i] = (byte)(i - 65);
      }

      for(int i = 122; i >= 97; --i) {
         decodeTable[i] = (byte)(i - 97 + 26);
      }

      for(int i = 57; i >= 48; --i) {
         decodeTable[i] = (byte)(i - 48 + 52);
      }

      decodeTable[43] = 62;
      decodeTable[47] = 63;

      for(int i = 0; i <= 25; ++i) {
         encodeTable[i] = (byte)(i + 65);
      }

      for(int i = 26, j = 0; i <= 51; ++i, ++j) {
         encodeTable[i] = (byte)(j + 97);
      }

      for(int i = 52, j = 0; i <= 61; ++i, ++j) {
         encodeTable[i] = (byte)(j + 48);
      }

      encodeTable[62] = 43;
      encodeTable[63] = 47;
   }

   private static boolean isValidBase64Char(byte val) {
      // '=' (61) counts as valid so padding survives stripping, and negative bytes are rejected
      // before they could index the table.
      return val == 61?true:val >= 0 && decodeTable[val] != -1;
   }

   public static byte[] encode(byte[] data) {
      return encodeWithBreaks(data, false);
   }

   public static byte[] encodeWithBreaks(byte[] originalData, boolean enableLineBreak) {
      int lengthDataBits = originalData.length * 8;
      int fewerThan24bits = lengthDataBits % 24;
      int numberTriplets = lengthDataBits / 24;
      // Output is rounded up to whole 4-character groups: 5 bytes are 40 bits, one triplet plus 16
      // bits, so 8 characters.
      int encodedLength = fewerThan24bits != 0?(numberTriplets + 1) * 4:numberTriplets * 4;
      int numberLines = 0;
      if(enableLineBreak) {
         if(lineSeparator.length == 0) {
            numberLines = 0;
         } else {
            // One separator per started 76-character line, the last partial line included: 60
            // bytes encode to 80 characters, so 2 separators.
            numberLines = (int)Math.ceil((float)encodedLength / 76.0F);
         }

         encodedLength += lineSeparator.length * numberLines;
      }

      byte[] encodedData = new byte[encodedLength];
      int encodedIndex = 0;
      int tripletIndex = 0;
      int lineCount = 0;

      int nextLineBreak;
      for(nextLineBreak = 76; tripletIndex < numberTriplets; ++tripletIndex) {
         int dataIndex = tripletIndex * 3;
         byte b1 = originalData[dataIndex];
         byte b2 = originalData[dataIndex + 1];
         byte b3 = originalData[dataIndex + 2];
         byte l = (byte)(b2 & 15);
         byte k = (byte)(b1 & 3);
         // Shifting a negative byte copies the sign bit into the high bits, and the XOR clears
         // them: 0xFF >> 2 is -1, and -1 ^ 192 kept as a byte is 63.
         byte val1 = (b1 & -128) == 0?(byte)(b1 >> 2):(byte)(b1 >> 2 ^ 192);
         byte val2 = (b2 & -128) == 0?(byte)(b2 >> 4):(byte)(b2 >> 4 ^ 240);
         byte val3 = (b3 & -128) == 0?(byte)(b3 >> 6):(byte)(b3 >> 6 ^ 252);
         // Trace for the bytes 77, 97, 110: 77 >> 2 = 19 gives 'T'; 6 | 1 << 4 = 22 gives 'W'; 1 |
         // 1 << 2 = 5 gives 'F'; 110 & 63 = 46 gives 'u'.
         encodedData[encodedIndex] = encodeTable[val1];
         encodedData[encodedIndex + 1] = encodeTable[val2 | k << 4];
         encodedData[encodedIndex + 2] = encodeTable[val3 | l << 2];
         encodedData[encodedIndex + 3] = encodeTable[b3 & 63];
         encodedIndex += 4;
         if(enableLineBreak && encodedIndex == nextLineBreak) {
            System.arraycopy(lineSeparator, 0, encodedData, encodedIndex, lineSeparator.length);
            ++lineCount;
            // Break positions count earlier separators: after the first break at 76, the next
            // comes at 2 * 76 + 2 = 154 with a two-byte separator.
            nextLineBreak = (lineCount + 1) * 76 + lineSeparator.length * lineCount;
            encodedIndex += lineSeparator.length;
         }
      }

      int dataIndex = tripletIndex * 3;
      // One leftover byte becomes two characters and two '=' pads; two leftover bytes become three
      // characters and one pad.
      if(fewerThan24bits == 8) {
         byte b1 = originalData[dataIndex];
         byte k = (byte)(b1 & 3);
         byte val1 = (b1 & -128) == 0?(byte)(b1 >> 2):(byte)(b1 >> 2 ^ 192);
         encodedData[encodedIndex] = encodeTable[val1];
         encodedData[encodedIndex + 1] = encodeTable[k << 4];
         encodedData[encodedIndex + 2] = 61;
         encodedData[encodedIndex + 3] = 61;
      } else if(fewerThan24bits == 16) {
         byte b1 = originalData[dataIndex];
         byte b2 = originalData[dataIndex + 1];
         byte l = (byte)(b2 & 15);
         byte k = (byte)(b1 & 3);
         byte val1 = (b1 & -128) == 0?(byte)(b1 >> 2):(byte)(b1 >> 2 ^ 192);
         byte val2 = (b2 & -128) == 0?(byte)(b2 >> 4):(byte)(b2 >> 4 ^ 240);
         encodedData[encodedIndex] = encodeTable[val1];
         encodedData[encodedIndex + 1] = encodeTable[val2 | k << 4];
         encodedData[encodedIndex + 2] = encodeTable[l << 2];
         encodedData[encodedIndex + 3] = 61;
      }

      // When the last line did not end on a break inside the loop, its separator goes at the very
      // end; 3 bytes give 4 characters plus the separator.
      if(enableLineBreak && lineCount < numberLines) {
         System.arraycopy(lineSeparator, 0, encodedData, encodedLength - lineSeparator.length, lineSeparator.length);
      }

      return encodedData;
   }

   public static byte[] decode(byte[] base64Data) {
      int encodedIndex = 0;
      // Input made only of invalid bytes decodes to an empty array.
      byte[] stripped = stripInvalid(base64Data);
      if(stripped.length == 0) {
         return new byte[0];
      }

      int quadCount = stripped.length / 4;
      int length = stripped.length;
      // skip the trailing padding to size the output
      do {
         // The output length is the character count without trailing pads, minus one per quad: for
         // "TWE=" that is 3 - 1 = 2 bytes. Input made only of pads falls through to the final
         // empty return.
         if(stripped[length - 1] != 61) {
            byte[] data = new byte[length - quadCount];

            for(int j = 0; j < quadCount; ++j) {
               int line = j * 4;
               byte char3 = stripped[line + 2];
               byte char4 = stripped[line + 3];
               byte line1 = decodeTable[stripped[line]];
               byte line2 = decodeTable[stripped[line + 1]];
               // A pad in the third position yields one byte and a pad only in the fourth yields
               // two, matching the sizing above.
               if(char3 != 61 && char4 != 61) {
                  byte value3 = decodeTable[char3];
                  byte value4 = decodeTable[char4];
                  data[encodedIndex] = (byte)(line1 << 2 | line2 >> 4);
                  data[encodedIndex + 1] = (byte)((line2 & 15) << 4 | value3 >> 2 & 15);
                  data[encodedIndex + 2] = (byte)(value3 << 6 | value4);
               } else if(char3 == 61) {
                  data[encodedIndex] = (byte)(line2 >> 4 | line1 << 2);
               } else if(char4 == 61) {
                  byte value3 = decodeTable[char3];
                  data[encodedIndex] = (byte)(line1 << 2 | line2 >> 4);
                  data[encodedIndex + 1] = (byte)((line2 & 15) << 4 | value3 >> 2 & 15);
               }

               encodedIndex += 3;
            }

            return data;
         }
      } while(--length != 0);

      return new byte[0];
   }

   static byte[] stripInvalid(byte[] val) {
      // Filled up to count, then copied into an exactly sized result that holds only valid bytes,
      // in input order.
      byte[] buffer = new byte[val.length];
      int count = 0;

      for(int i = 0; i < val.length; ++i) {
         if(isValidBase64Char(val[i])) {
            buffer[count] = val[i];
            ++count;
         }
      }

      byte[] result = new byte[count];
      System.arraycopy(buffer, 0, result, 0, count);
      return result;
   }
}
