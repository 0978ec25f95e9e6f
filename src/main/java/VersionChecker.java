/*
 * Prints a fixed version banner and build date banner to standard output when run as a program.
 */
import com.i2.explore.xdapi.XDVersion;

public class VersionChecker implements XDVersion 
{

    public static void main(String args[]) 
    {
	System.out.println("\n\tVersion:  9.1.9.RCJ");
	System.out.println("\n\t  Date :  Mon, Dec 26, 2005 3:30:10 PM");
    }
}
