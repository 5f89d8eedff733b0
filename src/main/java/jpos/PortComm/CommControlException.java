/*
 * Carries a numeric result code, a message and an optional underlying exception for port-control
 * failures; every constructor ends in the three-argument one.
 */
package jpos.PortComm;

public class CommControlException extends Exception
{
	/**thrown by CommControl. new exception is set the specified result in e
     */
	protected int resultCode = 0;
	private Exception origException = null;
	public CommControlException(int code)
	{
		// The message is built from the code, so code -1 gives "JPOS Exception=-1".
		this( code, "JPOS Exception="+Integer.toString(code) );
	}
	public CommControlException(String code)
	{
		// A string that is not a decimal integer makes parseInt throw NumberFormatException before
		// any exception is built.
		this( Integer.parseInt(code), "JPOS Exception="+code );
	}
	public CommControlException(int code, String message)
	{
		this (code, message, null);
	}
	public CommControlException(int code, String message, Exception e)
	{
		super( message );
		this.resultCode = code;
		this.origException = e;
	}
	public int getResultCode()
	{
		return this.resultCode;
	}
	public Exception getOrigException()
	{
		return this.origException;
	}
}
