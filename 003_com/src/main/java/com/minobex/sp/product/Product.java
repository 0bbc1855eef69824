/*
 * Connects the "coast" product to the server framework through ProductInterface, and doubles as
 * the Runnable that is called when memory runs out. initBeforeSystem checks the licensed release
 * version, ends the process if the check fails, then prepares licence info and upgrades the
 * database. initAfterSystem waits for result file indexing, starts the test server, DTA and other
 * services, and creates the result directories. newReqHandlerInstance turns numeric method ids
 * into request handlers. shutdownArmed can refuse a shutdown, and shutdownStarted stops services
 * using the testServerManagerEnabled flag that initAfterSystem sets, so that flag only takes
 * effect after initAfterSystem has run.
 */
package com.minobex.sp.product;

import com.minobex.sp.product.coast.comm.xml.a.b.s;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.f;
import com.minobex.sp.product.coast.server.A;
import com.minobex.sp.product.coast.server.B;
import com.minobex.sp.product.coast.server.D.t_c;
import com.minobex.sp.product.coast.server.D.u_t;
import com.minobex.sp.product.coast.server.D_2;
import com.minobex.sp.product.coast.server.E;
import com.minobex.sp.product.coast.server.F;
import com.minobex.sp.product.coast.server.I;
import com.minobex.sp.product.coast.server.J;
import com.minobex.sp.product.coast.server.K;
import com.minobex.sp.product.coast.server.L;
import com.minobex.sp.product.coast.server.M;
import com.minobex.sp.product.coast.server.N;
import com.minobex.sp.product.coast.server.P;
import com.minobex.sp.product.coast.server.R;
import com.minobex.sp.product.coast.server.S;
import com.minobex.sp.product.coast.server.T;
import com.minobex.sp.product.coast.server.U;
import com.minobex.sp.product.coast.server.V;
import com.minobex.sp.product.coast.server.W;
import com.minobex.sp.product.coast.server.X;
import com.minobex.sp.product.coast.server.Y;
import com.minobex.sp.product.coast.server.Z;
import com.minobex.sp.product.coast.server.aC;
import com.minobex.sp.product.coast.server.aF;
import com.minobex.sp.product.coast.server.aO;
import com.minobex.sp.product.coast.server.aP;
import com.minobex.sp.product.coast.server.aQ;
import com.minobex.sp.product.coast.server.aR;
import com.minobex.sp.product.coast.server.aT;
import com.minobex.sp.product.coast.server.aU;
import com.minobex.sp.product.coast.server.aV;
import com.minobex.sp.product.coast.server.aW;
import com.minobex.sp.product.coast.server.a_2;
import com.minobex.sp.product.coast.server.aa;
import com.minobex.sp.product.coast.server.ab;
import com.minobex.sp.product.coast.server.ad;
import com.minobex.sp.product.coast.server.ae;
import com.minobex.sp.product.coast.server.ah;
import com.minobex.sp.product.coast.server.ai;
import com.minobex.sp.product.coast.server.aj;
import com.minobex.sp.product.coast.server.al;
import com.minobex.sp.product.coast.server.am;
import com.minobex.sp.product.coast.server.ao;
import com.minobex.sp.product.coast.server.ap;
import com.minobex.sp.product.coast.server.apps.dunodal.DuNodalManager;
import com.minobex.sp.product.coast.server.apps.dunodal.DuNodalTestStore;
import com.minobex.sp.product.coast.server.apps.dunodal.r;
import com.minobex.sp.product.coast.server.apps.runscr.C;
import com.minobex.sp.product.coast.server.apps.runscr.D;
import com.minobex.sp.product.coast.server.apps.runscr.ak;
import com.minobex.sp.product.coast.server.aq;
import com.minobex.sp.product.coast.server.as;
import com.minobex.sp.product.coast.server.au;
import com.minobex.sp.product.coast.server.ay;
import com.minobex.sp.product.coast.server.az;
import com.minobex.sp.product.coast.server.c_2;
import com.minobex.sp.product.coast.server.d.c;
import com.minobex.sp.product.coast.server.d.e;
import com.minobex.sp.product.coast.server.d.i;
import com.minobex.sp.product.coast.server.d_2;
import com.minobex.sp.product.coast.server.e.d;
import com.minobex.sp.product.coast.server.e_2;
import com.minobex.sp.product.coast.server.g;
import com.minobex.sp.product.coast.server.h;
import com.minobex.sp.product.coast.server.j;
import com.minobex.sp.product.coast.server.k;
import com.minobex.sp.product.coast.server.l;
import com.minobex.sp.product.coast.server.m;
import com.minobex.sp.product.coast.server.n;
import com.minobex.sp.product.coast.server.o;
import com.minobex.sp.product.coast.server.p;
import com.minobex.sp.product.coast.server.q;
import com.minobex.sp.product.coast.server.u;
import com.minobex.sp.product.coast.server.udi;
import com.minobex.sp.product.coast.server.v;
import com.minobex.sp.product.coast.server.x;
import com.minobex.sp.product.coast.server.y;
import com.minobex.sp.product.coast.server.z;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.server.database.s_c;
import com.minobex.sp.server.framework.G;
import com.minobex.sp.server.framework.ProductInterface;
import com.minobex.sp.server.framework.RequestHandlerInterface;

import java.io.File;

public class Product implements ProductInterface, Runnable
{
	/**
	 * Set to true only in initAfterSystem when test_server_manager is "ON". shutdownStarted reads
	 * it so that it stops the d.b service only when that service was started instead of a.b.
	 */
	private boolean testServerManagerEnabled = false;

	// ======================================================================
	// Required interface methods
	// ======================================================================

	public String getProductId()
	{
		// A fixed id, unlike the other getters, which all read from ProductConstants.
		return "coast";
	}

	public String getProductName()
	{
		return ProductConstants.Instance().getName();
	}

	public String getProductVersion()
	{
		return ProductConstants.Instance().getFullVersion();
	}

	public String getServerId()
	{
		return ProductConstants.Instance().getServerName();
	}

	public String getServerVersion()
	{
		return ProductConstants.Instance().getServerVersion();
	}

	// ======================================================================
	// ===== Required interface methods
	// ======================================================================

	public void initBeforeSystem()
	{
		// Any feat_export value of "SSE", in any letter case, skips the version check. Otherwise
		// rel_ver must look like "major.minor", with a major of at least 24 and a minor of at
		// least 3 or "X". For example, "24.10" passes, while "23.9" fails on the major part.
		s_c msl = new s_c();
		String feat_export = msl.readValue("feat_export");
		String rel_ver = msl.readValue("rel_ver");
		String infoMsg = "Not licensed for TAS version " + ProductConstants.Instance().c;
		try
		{
			// Verify the licensed release version
			if (feat_export != null && feat_export.equalsIgnoreCase("SSE"))
			{
				// SSE Development
			}
			else if (rel_ver == null)
			{
				// Thrown inside the outer try, so the catch below turns it into a printed message
				// and a process exit, not an exception passed to the caller.
				throw new RuntimeException("Invalid license");
			}
			else
			{
				int idx = rel_ver.indexOf('.');
				if (-1 == idx)
				{
					throw new RuntimeException("Invalid license");
				}
				else
				{
					try
					{
						// A major part that is not a number throws NumberFormatException. This
						// inner catch also catches the throw just above, and both cases end with
						// the same "Not licensed" message.
						if (24 > Integer.parseInt(rel_ver.substring(0, idx)))
						{
							throw new RuntimeException(infoMsg);
						}
					}
					catch (Exception e)
					{
						throw new RuntimeException(infoMsg);
					}
					if (rel_ver.length() < idx + 1)
					{
						throw new RuntimeException(infoMsg);
					}
					// Everything after the first dot is the minor part. For "25.X" it is "X",
					// which is accepted without parsing.
					String sub = rel_ver.substring(idx + 1);
					if (!sub.equalsIgnoreCase("X"))
					{
						try
						{
							if (3 > Integer.parseInt(sub.substring(0, idx)))
							{
								throw new RuntimeException(infoMsg);
							}
						}
						catch (Exception e)
						{
							throw new RuntimeException(infoMsg);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every licence failure ends here. The reason is written to both stdout and stderr,
			// the thread pauses three seconds, and the JVM exits with status -2. Nothing after
			// this try block runs when the licence is rejected.
			System.out.println("Failed to start TAS: " + e.getMessage());
			System.out.println("TAS startup failed");
			System.err.println("Failed to start TAS: " + e.getMessage());
			try
			{
				Thread.sleep(3000);
			}
			catch (Exception e2)
			{
			}
			System.exit(-2);
		}

		// These steps run only after the licence check has passed. If the database upgrade fails,
		// a RuntimeException is thrown to the caller instead of exiting.
		com.minobex.sp.product.coast.server.apps.runscr.C.a();
		t_c.a();

		// 
		// Setup so TAS can receive TS license info
		//
		f.b();
		com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo.Init(new s_c());

		y.a(new s_c());

		s.a(new s_c());

		u_t dbtm = new u_t();

		// A false result from b(false) stops startup.
		if (!dbtm.b(false))
		{
			throw new RuntimeException("Unable to upgrade the Database");
		}
	}

	/**
	 * Returns a new handler for each call. Some classes take the id as a constructor argument so
	 * that one class can serve several ids, for example au for 34, 35 and 54. Ids 42, 43, 46, 53,
	 * 58 and 77, and any id outside 1 to 93, hit the default branch and return null. Callers must
	 * be ready for null.
	 */
	public RequestHandlerInterface newReqHandlerInstance(int methodId)
	{
		RequestHandlerInterface ret = null;
		switch (methodId)
		{
		case 1:
			ret = new d_2();
			break;
		case 2:
			ret = new S();
			break;
		case 3:
			ret = new v();
			break;
		case 4:
			ret = new l();
			break;
		case 5:
			ret = new com.minobex.sp.product.coast.server.f();
			break;
		case 6:
			ret = new W();
			break;
		case 7:
			ret = new E();
			break;
		case 8:
			ret = new k();
			break;
		case 9:
			ret = new g();
			break;
		case 10:
			ret = new X();
			break;
		case 11:
			ret = new F();
			break;
		case 12:
			ret = new n();
			break;
		case 13:
			ret = new N();
			break;
		case 14:
			ret = new R();
			break;
		case 15:
			ret = new j();
			break;
		case 16:
			ret = new U();
			break;
		case 17:
			ret = new ab();
			break;
		case 18:
			ret = new com.minobex.sp.product.coast.server.s();
			break;
		case 19:
			ret = new A();
			break;
		case 20:
			ret = new aR();
			break;
		case 21:
			ret = new o();
			break;
		case 22:
			ret = new x();
			break;
		case 23:
			ret = new com.minobex.sp.product.coast.server.e.b();
			break;
		case 24:
			ret = new com.minobex.sp.product.coast.server.e.d();
			break;
		case 25:
			ret = new aC();
			break;
		case 26:
			ret = new Y();
			break;
		case 27:
			ret = new K();
			break;
		case 28:
			ret = new com.minobex.sp.product.coast.server.d.d();
			break;
		case 29:
			ret = new com.minobex.sp.product.coast.server.d.c();
			break;
		case 30:
			ret = new e();
			break;
		case 31:
			ret = new aU();
			break;
		case 32:
			ret = new I();
			break;
		case 33:
			ret = new h();
			break;
		case 34:
			ret = new au(34);
			break;
		case 35:
			ret = new au(35);
			break;
		case 36:
			ret = new com.minobex.sp.product.coast.server.d.i();
			break;
		case 37:
			ret = new com.minobex.sp.product.coast.server.d.h();
			break;
		case 38:
			ret = new com.minobex.sp.product.coast.server.d.j();
			break;
		case 39:
			ret = new com.minobex.sp.product.coast.server.a.a();
			break;
		case 40:
			ret = new P();
			break;
		case 41:
			ret = new ai();
			break;
		case 44:
			ret = new com.minobex.sp.server.framework.S(44);
			break;
		case 45:
			ret = new com.minobex.sp.server.framework.S(45);
			break;
		case 47:
			ret = new Z();
			break;
		case 48:
			ret = new L();
			break;
		case 49:
			ret = new com.minobex.sp.product.coast.server.d.f();
			break;
		case 50:
			ret = new com.minobex.sp.product.coast.server.e_2();
			break;
		case 51:
			ret = new z();
			break;
		case 52:
			ret = new m();
			break;
		case 54:
			ret = new au(methodId);
			break;
		case 55:
			ret = new az();
			break;
		case 56:
			ret = new D_2(56);
			break;
		case 57:
			ret = new D_2(57);
			break;
		case 59:
			ret = new D_2(59);
			break;
		case 60:
			ret = new D_2(60);
			break;
		case 61:
			ret = new aa();
			break;
		case 62:
			ret = new M();
			break;
		case 63:
			ret = new aj();
			break;
		case 64:
			ret = new c_2();
			break;
		case 65:
			ret = new aV();
			break;
		case 66:
			ret = new ad();
			break;
		case 67:
			ret = new aO();
			break;
		case 68:
			ret = new aQ();
			break;
		case 69:
			ret = new B();
			break;
		case 70:
			ret = new p();
			break;
		case 71:
			ret = new T();
			break;
		case 72:
			ret = new aW();
			break;
		case 73:
			ret = new a_2();
			break;
		case 74:
			ret = new com.minobex.sp.product.coast.server.apps.a.e();
			break;
		case 75:
			ret = new aP();
			break;
		case 76:
			ret = new aT();
			break;
		case 78:
			ret = new V();
			break;
		case 79:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.c();
			break;
		case 80:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.j();
			break;
		case 81:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.g();
			break;
		case 82:
			ret = new r(82);
			break;
		case 83:
			ret = new r(83);
			break;
		case 84:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.d();
			break;
		case 85:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.k();
			break;
		case 86:
			ret = new com.minobex.sp.product.coast.server.apps.dunodal.h();
			break;
		case 87:
			ret = new r(87);
			break;
		case 88:
			ret = new r(88);
			break;
		case 89:
			ret = new r(89);
			break;
		case 90:
			ret = new al();
			break;
		case 91:
		case 92:
		case 93:
			// Ids 91 to 93 all get whatever c.b.a() returns rather than an object constructed
			// here.
			ret = com.minobex.sp.product.coast.server.c.b.a();
			break;

		default:
			break;
		}

		return ret;
	}
	
	/**
	 * Builds a new delegate for every request and passes its boolean result straight back.
	 */
	public boolean handleRestfulApi(com.minobex.sp.server.framework.h request, com.minobex.sp.comm.a.c reply)
	{
		return new com.jalririx.ls.f.o().a(request, reply);
	}

	public void initAfterSystem() throws G
	{
        com.minobex.sp.product.coast.server.e.a.a();

        // Used here only in the messages printed when indexing runs late.
        final long resultIndexesTimeoutMins = s_c.a("results_index_timeout_mins", 10);

		try
		{
			// If indexing is already done, all of the waiting below is skipped. Otherwise there is
			// one 5-second grace pause, then polling every 10 seconds until indexing finishes or
			// the configured minutes run out.
			if (!com.minobex.sp.product.coast.server.apps.runscr.D.a().b())
			{
				Thread.sleep(5000);
				final long waitTimeMins = s_c.a("results_index_wait_time_mins", 5);
				if (!com.minobex.sp.product.coast.server.apps.runscr.D.a().b()) System.out.println("Waiting up to " + waitTimeMins + " minutes for results file indexing to complete");
				// With results_index_wait_time_mins at 5, the deadline is now plus 300000 ms,
				// which gives at most about 30 polls.
				final long waitTime = System.currentTimeMillis() + (waitTimeMins * 60000);
				int i = 0;
				while (!com.minobex.sp.product.coast.server.apps.runscr.D.a().b() && System.currentTimeMillis() <= waitTime)
				{
					Thread.sleep(10000);
					System.out.print("...");
					System.out.flush();

					// i starts at 0, so the first poll prints both a newline and the minutes
					// remaining. After that, a newline comes every 6 polls (about a minute) and
					// the remaining time every 30 polls (about five minutes).
					if (i % 6 == 0)
					{
						System.out.println();
					}
					if (i % 30 == 0)
					{
						System.out.println("Waiting " + ((waitTime - System.currentTimeMillis())/60000) + " mins longer");
					}
					// Reached only after 120 polls, about 20 minutes of waiting.
					if (i == 120)
					{
						System.out.println("\n"+"Enable result_index_log to monitor result file indexing next time");
					}
					++i;
				}

				// Uses a fresh clock reading, so it reports the deadline as passed only when the
				// loop ended by timeout.
				if (System.currentTimeMillis() > waitTime)
				{
					System.out.println("Wait time reached, will now allow TAS to start");
				}

				// After a timeout, startup goes on anyway. This only reports whether c() now says
				// indexing is done.
				if (com.minobex.sp.product.coast.server.apps.runscr.D.a().c())
				{
					System.out.println("\nResults file indexing is complete");
				}
				else
				{
					System.out.println("\nResults file indexing taking a long time\n"
							+ "Testing will be disabled until indexing completes or after " 
							+ resultIndexesTimeoutMins + " minutes");
				}
			}
		}
		catch (InterruptedException e)
		{
		}
		 
		System.out.println("Initializing Test Servers");
		new udi();
		new aF();

        TasServicesFactory.SetService(new b());

		System.out.println("Initializing other TAS services");
		ak.a();
		ao.a();
		com.minobex.sp.product.coast.server.d.g.a();
		
		// Startup is stopped with G when g() returns true, before the test server manager and DTAs
		// are set up.
		if (com.minobex.sp.product.coast.server.apps.runscr.D.a().g())
		{
			throw new G("Hard disk partition is not big enough to support rsl_high setting");
		}

        s_c msl = new s_c();
        // The value from s_c.a takes priority. msl.readValue is consulted only when that value is
        // null.
        String mgr = s_c.a("test_server_manager");
        if (mgr == null)
        {
            mgr = msl.readValue("test_server_manager");
        }
        // "ON" is matched in any letter case. Exactly one of the two test server services is
        // started, and the flag records which one for shutdownStarted.
        if (mgr != null && mgr.equalsIgnoreCase("ON"))
        {
            com.minobex.sp.product.coast.server.d.b.a();
            testServerManagerEnabled = true;
        }
        else
        {
            com.minobex.sp.product.coast.server.a.b.a();
        }
        
        int dtaMaxTests = msl.readNumericValue("dta_max_tests");
        // Unlike the licence check, this comparison with "SSE" is case-sensitive, and so is the
        // comparison with "ON".
        boolean mtsEnabled = ("ON".equals(com.minobex.sp.server.database.s_c.a("mts_app")) && "SSE".equals(msl.readValue("feat_export")));
        // DTAs start when MTS is enabled, when dta_max_tests is -2, or when it is a positive
        // count. With a value of 0, for example, they do not start unless MTS is enabled.
        if ((mtsEnabled) || (dtaMaxTests == -2) || (dtaMaxTests > 0))
        {
    		System.out.println("Initializing DTAs");
            com.minobex.sp.product.coast.server.apps.a.d.c();
        }

		System.out.println("Loading the root test cases");
		as.a();

		// Make sure that the directories in the results areas have been created
		File rootdir = com.minobex.sp.server.framework.M.a().e();
		// The result of mkdirs is printed right after the path, so a failed create shows as
		// "false" and startup continues.
		if (!rootdir.exists())
		{
			System.out.print("Creating Directory: " + rootdir.getAbsolutePath());
			System.out.println(rootdir.mkdirs());
		}
		// Creates the subfolders type0 through type16, seventeen in all, plus a files folder under
		// the same root.
		for (int i = 0; i < 17; ++i)
		{
			File sessiondir = new File(rootdir, "/type" + i);
			if (!sessiondir.exists())
			{
				System.out.print("Creating Directory: " + sessiondir.getAbsolutePath());
				System.out.println(sessiondir.mkdirs());
			}
		}
		File userdir = new File(rootdir, "/files");
		if (!userdir.exists())
		{
			System.out.print("Creating Directory: " + userdir.getAbsolutePath());
			System.out.println(userdir.mkdirs());
		}

        // Passes this object, so the run method below is what gets called.
        com.minobex.sp.common.k.SetOutOfMemoryHandler(this);

        
        System.out.println("Initializing Other Components");
        ai.a();
        com.minobex.sp.product.coast.server.apps.runscr.k.b();
        ap.a();
        q.a();
        ah.a();
        com.minobex.sp.product.coast.server.r.a();
        J.a();
        aq.a();
        ay.a().b();
        ae.a();
        com.minobex.sp.product.coast.server.apps.a.h.a();
        com.minobex.sp.product.coast.server.apps.a.i.a();
        DuNodalTestStore.GetInstance();
        u.a();
        LibraryInfo.InitLibraries(msl);
        com.minobex.sp.product.coast.server.i.a();
        com.minobex.sp.product.coast.server.apps.runscr.F.a();
        DuNodalManager.Instance();
        am.a();
        com.minobex.sp.product.coast.server.d.g.a();
        com.minobex.sp.product.coast.server.c.a.d();
        // A second wait, made after the other components have started. Its bound is fixed at an
        // initial 5 seconds plus at most 60 polls of 5 seconds each, about five minutes, whatever
        // value the printed message shows.
        try
        {
	        if (!com.minobex.sp.product.coast.server.apps.runscr.D.a().b())
	        {
		        System.out.println("Waiting up to " + resultIndexesTimeoutMins + " minutes for Initialization of Result File Indexes");
				Thread.sleep(5000);
		        for (int i=0; (i < 60) && !com.minobex.sp.product.coast.server.apps.runscr.D.a().b(); i++)
		        {
		        	Thread.sleep(5000);
		        	System.out.print("...");
		        	System.out.flush();
			    }
		        System.out.println();
		        // Startup still finishes here. The message only warns that tests stay blocked
		        // until indexing ends.
		        if (!com.minobex.sp.product.coast.server.apps.runscr.D.a().b())
		        {
		        	System.out.println("Result File Indexes have not be completed, tests will not be able to start until completed");
		        }    
	        }
        }
        catch (InterruptedException e)
        {
        }
        
	}

	/**
	 * An abort skips both checks. A normal shutdown is refused with G while F reports a positive
	 * count from c() or DTA tests are running.
	 */
	public void shutdownArmed(boolean abort) throws G
	{
		if (!abort)
		{
			// Check to see if there are any tests running
			if (0 < com.minobex.sp.product.coast.server.apps.runscr.F.a().c())
			{
				throw new G("There are running tests");
			}
			// There are DTA tests running, report as an error
			if (com.minobex.sp.product.coast.server.apps.a.d.f())
			{
				throw new G("There are running DTA tests");
			}
		}
	}

	/**
	 * Stops the services in a fixed order. d.b is stopped only when initAfterSystem enabled it, so
	 * a shutdown before that point leaves it untouched.
	 */
	public void shutdownStarted()
	{
		com.minobex.sp.product.coast.server.apps.runscr.C.a().c();
		udi.a().b();
		aF.a().d();
		if (testServerManagerEnabled)
		{
			com.minobex.sp.product.coast.server.d.b.a().b();
		}
		com.minobex.sp.product.coast.server.apps.a.d.e();
		ak.a().b();
	}

	public void shutdownComplete()
	{
	}

	public boolean isShutdown()
	{
		// Always reports the product as shut down, since shutdownComplete has nothing to wait for.
		return true;
	}

	/**
	 * Starts at 0, so the first out-of-memory callback always logs.
	 */
	private long lastOutOfMemoryTime = 0;
	
    // Registered as the out-of-memory handler; logs at most once every 10 seconds
    @Override
    public void run()
    {
        // These two run calls happen on every callback. Only the log message below is limited by
        // time.
        com.minobex.sp.product.coast.server.apps.runscr.F.a().run();
        
        DuNodalManager.Instance().run();
        
        final long now = System.currentTimeMillis();
        // The log needs strictly more than 10000 ms since the last one. For example, with
        // callbacks at t, t+4000 and t+10001, only the first and third log.
        if (lastOutOfMemoryTime + 10000 < now)
        {
            lastOutOfMemoryTime = now;
            com.minobex.sp.server.framework.L.a().a(0, 2, -1, "", "TAS ran out of memory, attempting to recover");
        }
    }

}
