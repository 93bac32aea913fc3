/*
 * Checks the command-line arguments and passes a valid request to EARGVCheck.EARCheck, then prints
 * the elapsed time in whole seconds. There must be exactly four arguments: the first must equal
 * "EARGVVCheck" ignoring case, and the fourth must be one of three mode strings. A wrong count, a
 * wrong first argument or no arguments at all makes the JVM exit with status 42.
 */
package com.GarvoTo.main;

import com.GarvoTo.task.EARGVCheck;

public class CleanUrEARMain {

	@SuppressWarnings("unused")
	public static void main(String[] args) throws Exception
	{
		long startTime = System.currentTimeMillis();
		if(args.length>0)
		{
			// Together the two bounds allow exactly four arguments.
			if(args.length<=4 && args.length>=4)
			{
				if(args.length==4 && args[0].equalsIgnoreCase("EARGVVCheck"))
				{
					if(args[3].equals("All") || args[3].equals("EAR_Only") || args[3].equals("ConfigXML_Only"))
					{
						EARGVCheck.EARCheck(args[1],args[2],args[3]);
					}
					else
					{
						// This exception is not caught, so it leaves main and skips the exit with
						// 42 used for the other bad inputs.
						throw new Exception("ERROR OCCURRED!!! Please Give Valid Input Arguments");
					}
				}
				else
				{
					try{
						throw new Exception("ERROR OCCURRED!!! Please Give Valid Input Arguments");
					}
					catch(Exception e)
					{
						System.err.println("ERROR OCCURRED!!! \n"+e.getMessage());
						e.printStackTrace();
						System.exit(42);
					}
					System.exit(42);
				}
			}
			else
			{
				try{
					throw new Exception("ERROR OCCURRED!!! Please Give Valid Input Arguments");
				}
				catch(Exception e)
				{
					System.err.println("ERROR OCCURRED!!! \n"+e.getMessage());
					e.printStackTrace();
					System.exit(42);
				}
				System.exit(42);
			}
		}
		else
		{
			System.err.println("ERROR OCCURRED!!! No input arguments are given. \n");
			System.exit(42);
		}
		long endTime = System.currentTimeMillis();
		long totalTime = endTime-startTime;
		// Integer division truncates, so 1999 ms prints as 1 sec.
		long totalTime_sec = totalTime/1000;
		System.out.println("Total Time : "+totalTime_sec+" sec");
	}

}
