package com.teltario.mbsw.vivowatch_2.service.lib.bluetooth;

import java.util.zip.CRC32;

public class BluetoothLeCmdBase {
	/*set Auth key read or write cmd*/
	protected byte[] setCmdAuthKeyPayload(String AuthKey) {
		/*0x03:(Auth key value 4byte)*/
		byte[] bAuthKey={(byte) 0xC0, 0x00, 0x4B, 0x11, 0x22, 0x33, 0x44, 0x00};     
        CRC32 crc32 = new CRC32();
        // A null AuthKey throws here. getBytes() uses the platform default charset, so the CRC
        // depends on it.
        crc32.update(AuthKey.getBytes());
        int crc=(int)crc32.getValue();
        
        //add the authkey value        
        bAuthKey[3]=(byte)(crc);
        // Bytes 3 to 6 take the CRC low byte first, e.g. 0x12345678 gives 78 56 34 12.
        bAuthKey[4]=(byte)((crc) >> 8);  
        bAuthKey[5]=(byte)((crc) >> 16);
        bAuthKey[6]=(byte)((crc) >> 24);                       
        
        /*calculate the total checksum*/
        int i=0;
        
        for(i = 0; i < bAuthKey.length-1; i++)
        {
        	// The last byte starts at 0 and sums all earlier bytes. Byte addition wraps, so this
        	// is the sum modulo 256.
        	bAuthKey[bAuthKey.length-1]+=bAuthKey[i];
        }	
		return bAuthKey;
	}
	
	protected byte[] setLanguagePacket(int value)
	{	
        // Only the low 8 bits of value are kept in byte 3.
        byte[] bUserLanguage={(byte) 0xC0, 0x04, (byte)0x55, 0x00, 0x00};
        //set the Language Type Value
        bUserLanguage[3]=(byte)(value);    
        
        int i; 
        
        /*calculate the total checksum*/
        for(i=0; i<bUserLanguage.length-1;i++)
        {
        	bUserLanguage[bUserLanguage.length-1] += bUserLanguage[i];
        }
         	    	
		return bUserLanguage;
	}
}
