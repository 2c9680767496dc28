package com.zennotec.utils;

import org.joda.time.DateTime;

/**
 * Estimates the Moon's phase for a date as a fraction of a full cycle, then maps it to one of
 * eight display steps numbered 1 to 8.
 */
public class MoonPhase {
	//模拟手机中的moon相位
	
	 /* Julian date of the reference epoch */
	 private static final double
	    Epoch    = 2444238.5;
	 
	   
	 private static final float 
	    // Parameters to build the Sun's orbit around the Earth
	    Elonge   =  278.833540f,    // Ecliptic longitude of the Sun
	    Elongp   =  282.596403f,    // Ecliptic longitude of the Sun at perigee
	    Eccent   =    0.016718f,    // Eccentricity of Earth's orbit
	                             
	    // Elements to build the Moon's orbit around the Earth
	    Mmlong   =   64.975464f,    // Moon's mean longitude at the epoch
	    Mmlongp  =  349.383063f;    // Mean longitude of the perigee at the epoch

	 private static double fixangle(double ins) {
	        // Maps any angle into [0, 360), negatives included, because floor rounds down: -30
	        // gives 330 and 725 gives 5.
	        return ins - 360 * (Math.floor(ins / 360.0));
	    }

	    private static double torad(double ins) {
	        return ins * (Math.PI / 180.0);
	    }

	    private static double todeg(double ins)
	    {
	        return ins * (180.0 / Math.PI);
	    }

	    
	    /**
	     * Returns the eccentric anomaly (in radians) of the object for the given
	     * mean anomaly (in degrees) and eccentricity.
	     */

	  
	    private static double kepler(double m, double ecc) {
	    // Newton iteration for E - ecc*sin(E) = M, with M first turned into radians and used as
	    // the start value. Epsilon comes from a float literal, so it is only close to 1e-6
	    // radians.
	    double
	    Epsilon = 0.000001f,
	    e = m = torad(m),
	    delta = e - ecc * Math.sin (e) - m;

	    e = e - delta / (1 - ecc * Math.cos(e));
	    while (Math.abs(delta) > Epsilon) {
	        delta = e - ecc * Math.sin(e) - m;
	        e = e - delta / (1 - ecc * Math.cos(e));
	     }

	     return e;
	    } 

	    
	    /**
	     * Returns the Julian day translated from a unix epoch time (ie
	     * seconds since 1/1/1970)
	     */
	  
	    private static double jtime(double ins)
	    {
	        // 86400 seconds per day, plus the Julian day of the Unix epoch. For example, 86400 s
	        // gives 2440588.5.
	        return (ins / (24L * 60 * 60)) + 2440587.5;
	    }

	/**
	 * Whole seconds are used, since integer division drops the milliseconds. Day counts days since
	 * Epoch and is negative for earlier dates. midnight must not be null.
	 */
	private static double getPhase(final DateTime midnight) {
        /* Calculates the phase of the Moon for the
          given date, as a fraction of a full cycle. */

        double
            Day = jtime(midnight.getMillis() / 1000L) - Epoch,
            N  = fixangle((360 / 365.2422) * Day),
            M  = fixangle(N + Elonge - Elongp ),
            Ec = kepler(M, Eccent),                  // Solve equation of Kepler
            Lambdasun = todeg(2 * Math.atan(Math.sqrt((1 + Eccent) / (1 - Eccent)) * Math.tan(Ec/2)));

        // Lambdasun is the Sun's true longitude
        Lambdasun = fixangle(Elongp + Lambdasun);

        // Calculate the Moon's position
        double MN = fixangle(13.1763966 * Day + Mmlong),       // Moon's mean longitude
            MM = fixangle(MN - (0.1114041 * Day) - Mmlongp),
            Ev = 1.2739 * Math.sin (torad((2 * (MN - Lambdasun)) - MM)),
            Ae = 0.1858 * Math.sin (torad(M)),
            A3 = 0.37 * Math.sin (torad(M)),
            MmP = MM + Ev - Ae - A3,                                         // Correct for the Moon's anomaly
            mEc = 6.2886 * Math.sin(torad(MmP)),                               // equation of centre
            A4  = 0.214 * Math.sin(torad(2 * MmP)),
            Lambdamoon = MN + Ev + mEc - Ae + A4,                            // Now have Moon's longitude
            V   = 0.6583 * Math.sin(torad(2 * (Lambdamoon - Lambdasun)));

        double  Lambdamoon2 = Lambdamoon + V ;
        // After fixangle the elongation is in [0, 360), so the returned fraction is in [0, 1).
        Lambdamoon2 = fixangle(Lambdamoon2 - Lambdasun);    // Bring into 0 to 360

        // Calculate the phase of the Moon
        return Lambdamoon2 / 360;
    }


	public static int  getDisplayPhase(final DateTime midnight)
	{
		// A fraction in [0, 1) times 8 gives [0, 8), and +1 with truncation yields 1 to 8. For
		// example, 0.5 gives 5 and 0.99 gives 8.
		return (int) (getPhase(midnight) * 8 + 1); // one of 1 to 8
	}
}
