/*
 * Shares one Crypter, so the encoder and stream decoder use the same cipher on message bytes.
 */
package tv.miroro.im.client.message;

import tv.miroro.im.client.util.Crypter;

public final class MessageCipher {
	
	private final static Crypter cipher = new Crypter("");
	
	public static byte[] encrypt(byte[] data){
		return cipher.encrypt(data);
	}
	
	public static byte[] decrypt(byte[] data){
		return cipher.decrypt(data);
	}

}
