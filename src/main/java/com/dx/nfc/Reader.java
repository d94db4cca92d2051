package com.dx.nfc;

/** Reader handles I/O with a NFC card reader.
 * 
 *
 */
public class Reader extends JniObject
{
	/** Initialize NFC Reader
	 * @param port Number of the serial port the reader is connected to
	 * @throws NfcException Error initializing the reader
	 */
	public Reader(int port) throws NfcException
	{		
		// Must run before initialize, since a native method cannot be called until its library is
		// loaded.
		System.loadLibrary("nfc");
		this.initialize(port);
	}
	
	/** Retrieves serial number of the card and returns a Card object
	 * @return Initialized card object
	 * @throws NfcException
	 */
	public native Card waitForCard() throws NfcException;
	
	private native int readTickets() throws NfcException;
	private native byte[] getTickets() throws NfcException;
	
	/** Return tickets left on the card
	 * @return Array representing tickets remaining on the card. The number of elements indicates 
	 * how many tickets are on the card
	 * @throws NfcException
	 */
	public long[] getTicketIDs() throws NfcException
	{
		int ticketCount=this.readTickets();
		byte[] ticketsInBytes=this.getTickets();
		
		long[] tickets=new long[ticketCount];
		
		final int TICKET_BYTES=4; //each 4 bytes represent a ticket
		
		byte[] buffer=new byte[TICKET_BYTES];
		StringBuffer asHex=new StringBuffer();
		
		for (int i=0; i < ticketCount; i++)
		{
			
			// The bytes from getTickets must hold at least ticketCount * 4 entries, or arraycopy
			// throws IndexOutOfBoundsException.
			System.arraycopy(ticketsInBytes, i * TICKET_BYTES, buffer, 0 , buffer.length);
			
			asHex.delete(0, asHex.length());
			
			for (int j=0; j < buffer.length; j++)
			{
				byte b=buffer[j];
				
				//split the byte into its upper and lower nibble and append both as hex digits
				int upper = (b >> 4) & 0xf;
				int lower = b & 0xf;
		      
				asHex.append( Integer.toHexString(upper) );
				asHex.append( Integer.toHexString(lower) );
			}
			
			// Parsed as hex, so leading zero nibbles vanish: bytes 00 00 00 01 give 1. At most
			// 8 digits, so the value fits in a long.
			tickets[i]=Long.valueOf(asHex.toString(), 16);
		}
		
		return tickets;
	}
	
	private native void initialize(int port) throws NfcException;
	
	public static void main(String[] argv) throws NfcException
	{				
		Reader r = new Reader(1);
		
		System.out.println("Waiting for card");
		
		// Never exits. A failed read is printed and the loop waits for the next card.
		while (true)
		{
			try
			{
				Card c = r.waitForCard();
				
				System.out.println("Card found (" + c.getSerial() + "), reading tickets");
			
				long[] tickets=r.getTicketIDs();
			
				for (int i=0; i < tickets.length; i++)
				{
					System.out.println(tickets[i]);
				}
			} 
			catch (NfcException e)
			{	
				e.printStackTrace();
			}
		}
	}
}
