/*
 * Holds a logo's width, height and print data together. The constructor and setLogoData assign the
 * same three fields. The data object is stored by reference, so changes made through any other
 * holder of it are visible here.
 */
package jpos.services;

class GPrinter_LogoInfo
{
	public int GPrinter_iLogoWidth 							= 0;
	public int GPrinter_iLogoHeight 							= 0;
	public GPrinter_PrintDataByteArray GPrinter_LogoData 									= null;
	
	GPrinter_LogoInfo(int arg_iLogoWidth, int arg_iLogoHeight, GPrinter_PrintDataByteArray arg_LogoData)
	{
		GPrinter_iLogoWidth 							= arg_iLogoWidth ;
		GPrinter_iLogoHeight 							= arg_iLogoHeight ;
		GPrinter_LogoData 								= arg_LogoData ;
	}
	
	void setLogoData(int arg_iLogoWidth, int arg_iLogoHeight, GPrinter_PrintDataByteArray arg_LogoData)
	{
		GPrinter_iLogoWidth 							= arg_iLogoWidth ;
		GPrinter_iLogoHeight 							= arg_iLogoHeight ;
		GPrinter_LogoData 								= arg_LogoData ;
	}
}
