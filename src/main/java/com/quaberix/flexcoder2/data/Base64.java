/*
 * Converts between raw bytes and the standard Base64 alphabet, with '=' padding, in both
 * directions. A static initializer fills two lookup tables once, and encode and decode only read
 * them, so the methods share no other state and need no call order. encode packs each 3 bytes into
 * 4 characters, and decode unpacks each 4-character group into up to 3 bytes.
 */
package com.quaberix.flexcoder2.data;

public final class Base64 {

    /*    The decode table */
    private static final byte[] DECODE_TABLE;
    /* The encode table   */
    private static final  byte[] ENCODE_TABLE ;
    
    static {
            DECODE_TABLE=new byte[255];
            ENCODE_TABLE=new byte[64];
            
            // Every code starts at -1 to mark characters outside the alphabet; the loops below
            // overwrite only the 64 alphabet entries.
            for (int i=0; i < 255; i++)
            {
                    DECODE_TABLE[i] = -1;
            }
            // Uppercase letters, lowercase letters, digits, '+' and '/' take 0..25, 26..51,
            // 52..61, 62 and 63 in that order, so 'c' (99) maps to 99-97+26=28.
            for (int i = (int) 'Z'; i >= (int) 'A'; i--)
            {
                    DECODE_TABLE[i] = (byte) (i - (int) 'A');
            }
            for (int i = (int) 'z'; i >= (int) 'a'; i--)
            {
                    DECODE_TABLE[i] = (byte) (i - (int) 'a' + 26);
            }
            for (int i = (int) '9'; i >= (int) '0'; i--)
            {
                    DECODE_TABLE[i] = (byte) (i - (int) '0' + 52);
            }
            DECODE_TABLE[(int)'+'] = 62;
            DECODE_TABLE[(int)'/'] = 63;
            
            // The encode table is the exact inverse, from 6-bit value to ASCII code; both tables
            // must change together or a round trip alters the data.
            for (int i=0; i <= 25; i++)
            {
                    ENCODE_TABLE[i] = (byte) (i + (int) 'A');
            }
            // filling out the lowercase
            int i=0; 
            for (i=26; i <= 51; i++)
            {
                    ENCODE_TABLE[i] = (byte) (i -26 + 'a');
            }
            // numbers
            for (i=52; i <= 61; i++)
            {
                    ENCODE_TABLE[i] = (byte) (i -52+'0');
            }
           
            ENCODE_TABLE[62] = (byte) (int) '+';
            ENCODE_TABLE[63] = (byte) (int) '/';

    }
    
    /*
     *
     *  Base64 encode the given data
     *
     */
    public static byte[] encode(byte[] data)
    {
    
            int offset=0;
            // dLength counts whole 3-byte groups and bits counts the leftover bits, which can only
            // be 0, 8 or 16. For example, 5 bytes give 40 bits, so dLength=1, bits=16 and the
            // output has 8 characters. Empty input yields an empty array.
            int dLength=(data.length*8) / 24;
            int bits=(data.length*8) % 24;
            byte[] out;
            if (bits!=0)
                    out=new byte[(1+dLength)*4];
            else
                    out=new byte[dLength*4];
            int start;
            for (start=0; start < dLength; start++)
            {
                    byte byte1=data[offset++];
                    byte byte2=data[offset++];
                    byte byte3=data[offset++];
                    byte tmp=(byte) (byte2 & 0xf);
                    byte tmp2=(byte) (byte1 & 0x03);
                    // Java shifts a negative byte with sign extension, so the XOR clears the
                    // copied sign bits. For example, 0xFF>>2 is -1, and -1^0xC0 cast to byte is
                    // 0x3F=63, a valid index. The next two lines do the same for shifts of 4 and
                    // 6.
                    byte sByte1 = ((byte1 & (byte)0x80) == 0)? (byte) (byte1>> 2) : (byte) ((byte1 >> 2) ^ 0xC0);
                    byte sByte2 = ((byte2 & (byte)0x80) == 0)? (byte) (byte2 >> 4) : (byte) ((byte2 >> 4) ^ 0xF0);
                    byte sByte3 = ((byte3 & (byte)0x80) == 0)? (byte) (byte3 >> 6) : (byte) ((byte3 >> 6) ^ 0xFC);
                    int o = start * 4;
                    // The four indexes take bits 7..2 of byte1; bits 1..0 of byte1 followed by
                    // bits 7..4 of byte2; bits 3..0 of byte2 followed by bits 7..6 of byte3; and
                    // bits 5..0 of byte3.
                    out[o++]=ENCODE_TABLE[(int) sByte1];
                    out[o++]=ENCODE_TABLE[(int) (sByte2 | (tmp2 << 4))];
                    out[o++]=ENCODE_TABLE[(int) (sByte3 | (tmp << 2))];
                    out[o]=ENCODE_TABLE[(int)(byte3 & 0x3f)];
            }
            int dStart=start*4;
            start=start*3;
            // One leftover byte gives two characters plus two '='; its low two bits become the top
            // of the second index.
            if (bits==8)
            {
                    byte byte1=data[start++];
                    byte tmp2=(byte) (byte1 & 0x03);
                    byte sByte1 = ((byte1 & (byte)0x80) == 0)? (byte) (byte1>> 2) : (byte) ((byte1 >> 2) ^ 0xC0);
                    out[dStart++]=ENCODE_TABLE[(int) sByte1];
                    out[dStart++]=ENCODE_TABLE[(int) (tmp2 << 4)];
                    out[dStart++]=(byte)'=';
                    out[dStart]=(byte)'=';
            } else if (bits==16)
            {
                    
                    // Two leftover bytes give three characters plus one '='.
                    byte byte1=data[start++];
                    byte byte2=data[start++];
                    byte tmp=(byte) (byte2 & 0xf);
                    byte tmp2=(byte) (byte1 & 0x03);
                    byte sByte1 = ((byte1 & (byte)0x80) == 0)? (byte) (byte1>> 2) : (byte) ((byte1 >> 2) ^ 0xC0);
                    byte sByte2 = ((byte2 & (byte)0x80) == 0)? (byte) (byte2 >> 4) : (byte) ((byte2 >> 4) ^ 0xF0);
                    out[dStart++]=ENCODE_TABLE[(int) sByte1];
                    out[dStart++]=ENCODE_TABLE[(int) (sByte2 | (tmp2 << 4))];
                    out[dStart++]=ENCODE_TABLE[(int) (tmp << 2)];
                    out[dStart]=(byte)'=';
            }
            return out;
    }
    
    /*
     *
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     */
    public static byte[] decode(byte[] data)
    {
 
            int tail = data.length;
            // Input shorter than one group gives an empty array.
            if (tail < 4)
                    return new byte[0];
            // Only whole 4-character groups are read; 1 to 3 trailing characters are ignored.
            int fullBlocks=data.length / 4;
            int dataLength=fullBlocks * 4;
            byte[] out;
            // trim the padding 
            while  (data[dataLength-1] == '=')
            {
            // Stopping at zero keeps data[dataLength-1] inside the array when the input holds
            // nothing but '='.
            if (--dataLength == 0) break;
            }
            // input made of padding only
            if (dataLength == 0)
                    return new byte[0];

            // Output size is the groups' non-padding chars minus groups. "QUJD" gives 4-1=3 bytes,
            // and "QUI=" gives 3-1=2.
            out=new byte[dataLength-fullBlocks];
    
            int dStart=0;
            int start=0;
            
            
            // A '=' in a group's third place yields one byte, a '=' only in its fourth place
            // yields two bytes, and no '=' yields three.
            for (int i=0; i < fullBlocks; i++)
            {
                start=i*4;
                byte z='=';
                byte byte1;
                byte byte2;
                byte sByte1;
                byte sByte2;
                byte sByte3;
                byte sByte4;
                byte x= data[start + 2];
                byte y=data[start + 3];
                sByte1=DECODE_TABLE[data[start]];
                sByte2=DECODE_TABLE[data[start+1]];
                if (x == z || y == z)
                {
	                    if (x == z)
	                    {
	                    	byte1 = (byte) (sByte1 << 2 | (sByte2 >> 4));
	                        out[dStart]=byte1;
	                    } else if (y == z)
	                    {
	                    	 sByte3=DECODE_TABLE[x];
	                        byte1 = (byte) (sByte1 << 2 | (sByte2 >> 4));
	                        // The second byte joins the low four bits of the second character with
	                        // the top four bits of the third.
	                        byte2 = (byte) (((sByte2 & (byte)0xf) << 4) | ((sByte3 >> 2) & 0xf));
	                        out[dStart]=byte1;
	                        out[dStart+1]=byte2;
	                    }
                }
                else {
                	sByte3=DECODE_TABLE[x];
                    sByte4=DECODE_TABLE[y];
                    byte1 = (byte) (sByte1 << 2 | (sByte2 >> 4));
                    byte2 = (byte) (((sByte2 & (byte)0xf) << 4) | ((sByte3 >> 2) & 0xf));
                    // The byte cast keeps only the low two bits of sByte3, placed above the six
                    // bits of sByte4.
                    byte byte3a = (byte) (sByte3 << 6 | sByte4);
                    out[dStart]=byte1;
                    out[dStart+1]=byte2;
                    out[dStart+2]=byte3a;
                }
                // every block advances the output by three bytes
                dStart+=3;
                
                }
            return out;
    }       

}
