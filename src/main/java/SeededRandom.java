import java.io.Serializable;

/**
 * Random generator which has a public access to seed, so it
 * can fully be regenerated.
 */

public class SeededRandom implements Serializable   {

   public long seed;                /* seed for boring random() calls */
   private final static long multiplier = 0x5DEECE66DL;
   private final static long addend = 0xBL;
   private final static long mask = (1L << 48) - 1;

   /**
    * set to "seed" as previously defined, and re-randomized
    */
   public void setSeed(long seed){this.seed = (seed ^ multiplier) & mask;}

   /**
    * generate n random bits of output from non-randomized seed
    */
   public int next(int bits)   {
        // The 48-bit linear congruential step used by java.util.Random, so equal seeds repeat the
        // same sequence.
        long nextseed = (seed*multiplier + addend) & mask;
        seed = nextseed;
        // Returns the top bits; next(32) gives a full int.
        return (int) (nextseed >>> (48 - bits));
   }

   public final int nextInt()   {return next(32);}

   /**
    * a value from 0 to n-1: 31 random bits scaled down to the range
    */
   public final int nextInt(int n)   {return (int) (((long) next(31) * n) >> 31);}

   public SeededRandom(){this(System.currentTimeMillis());}

   public SeededRandom(long seed)   {
        setSeed(seed);
   }
}
