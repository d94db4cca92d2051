package com.dx.nfc;

/** A card found by the reader, created in native code by Reader.waitForCard
 *
 */
public class Card extends JniObject
{
	private String serial;
	
	/** Initialize the card
	 * @param serial Serial number of the card as hex text
	 */
	public Card(String serial)
	{
		this.serial = serial;
	}
	
	/** Return the serial number of the card
	 * @return Serial number as hex text
	 */
	public String getSerial()
	{
		return serial;
	}
}
