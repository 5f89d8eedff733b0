/*
 * Declares an empty class that has no fields or methods.
 */
package jpos.services;

public class PrintRotateData
{


}//end class PrintRotateData
//--------------------------------------------------------------------------------------
