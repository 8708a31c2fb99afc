/*
 * Does fixed-point decimal arithmetic on long values: each value is mantissa × 10^exponent, so
 * mantissa 15 with exponent -1 is 1.5. add and isEqualTo align exponents by multiplying one
 * mantissa by 10, which is exact while it stays under limit; past limit the other mantissa loses
 * digits instead. subtract negates and adds, multiply trims the larger operand until the product
 * fits, and divide does long division. Overflow and division by zero give a copy of NAN instead of
 * throwing.
 */
package unnamed;

public final class Decimal {
	
	public long exponent;
	public long mantissa;
	
	/**
	 * Equals Long.MAX_VALUE / 100, so a mantissa below it can be multiplied by 10 with room to
	 * spare.
	 */
	private long limit = 92233720368547758L;
	
	/**
	 * Result marker with both fields at Long.MAX_VALUE; methods return copies of it rather than
	 * the object itself.
	 */
	private static final Decimal NAN = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);
	public static final Decimal ZERO = new Decimal();
	public static final Decimal ONE = new Decimal(1);	
	
	public Decimal(){
		this.exponent = 0;
		this.mantissa = 0;
	}
	
	public Decimal(long mantissa){
		this.mantissa = mantissa;		
		this.exponent = 0;
	}
	
	/**
	 * A zero mantissa always gets exponent 0, so every zero has one form.
	 */
	private Decimal(long mantissa, long exponent){
		this.mantissa = mantissa;
		if (this.mantissa==0){ 			
			this.exponent = 0;
		}else{
			this.exponent = exponent;
		}
	}
	
	public Decimal(Decimal aDecimal){
		mantissa = aDecimal.mantissa;
		if (mantissa == 0){ 			
			exponent = 0;					
		}else{
			this.exponent = aDecimal.exponent;
		}	
	}
	
	/**
	 * Rounds toward zero when the exponent is negative. For example, 1234 with exponent -2 gives
	 * 12, and 3 with exponent 2 gives 300.
	 */
	public final long toLong(){
		//multiply mantissa by 10 in a loop "exponent" times.
		long exp = exponent;
		long man = mantissa;
		// A mantissa that reaches 0 stays 0, so the loop ends there.
		while (exp!=0 && man!=0){
			if (exp < 0){
				man/=10;
				exp++;				
			}else{
				man*=10;
				exp--;
			}			
		}
		return man;			
	}
	
	/**
	 * Example: 15e0 + 3e-1. The left side is scaled to 150e-1, which gives 153e-1, that is 15.3.
	 */
	public final Decimal add(Decimal rhs){
		if (rhs.isEqualTo(ZERO))
			return new Decimal(this);
		long lhsExponent = exponent;
		long rhsExponent = rhs.exponent;
		long lhsMantissa = mantissa;
		long rhsMantissa = rhs.mantissa;
		
		while (true){
			if (lhsExponent == rhsExponent)
				break;
			if (lhsExponent > rhsExponent){
				// Scale lhsMantissa up, or rhsMantissa down when lhsMantissa is too large
				if (Math.abs(lhsMantissa) < limit){
					lhsMantissa*=10;
					lhsExponent--;
				}else{
					rhsMantissa/=10;
					// Once rhsMantissa is 0 it stays 0, so its exponent is aligned at once.
					rhsExponent = rhsMantissa == 0 ? lhsExponent : rhsExponent + 1;
				}			
			}else if (lhsExponent < rhsExponent){				
				// Scale rhsMantissa up, or lhsMantissa down when rhsMantissa is too large
				if (Math.abs(rhsMantissa) < limit){
					rhsMantissa*=10;
					rhsExponent--;
				}else{
					lhsMantissa/=10;
					lhsExponent = lhsMantissa == 0 ? rhsExponent : lhsExponent + 1;
				}					
			}					
		}
		
		// If the aligned sum would overflow, one digit is dropped from both mantissas and the
		// exponent rises by one; if the sum still overflows, the result is NAN.
		if ((lhsMantissa > 0 && rhsMantissa > (Long.MAX_VALUE - lhsMantissa)) || (lhsMantissa < 0 && rhsMantissa < (Long.MIN_VALUE - lhsMantissa))  ){		
			lhsMantissa /= 10;
			lhsExponent += 1;
			rhsMantissa /= 10;
		}

		if (lhsMantissa > 0 && rhsMantissa > (Long.MAX_VALUE - lhsMantissa)){
			return new Decimal(NAN);	 
		}
		if (lhsMantissa < 0 && rhsMantissa < (Long.MIN_VALUE - lhsMantissa)){
			return new Decimal(NAN);
		}
		return new Decimal(lhsMantissa+rhsMantissa, lhsExponent);
	}
	
	
	public final Decimal subtract(Decimal rhs){		
		if (rhs.isEqualTo(ZERO))
			return new Decimal(mantissa, exponent);
		
		// Subtraction is addition of the negated right-hand mantissa with the same exponent.
		return add(new Decimal(-rhs.mantissa, rhs.exponent));
	}
	
	public final Decimal multiplyLong(long a){
		return multiply(new Decimal(a,0));
	}
	
	/**
	 * The zero checks must come first, because the loop divides Long.MAX_VALUE by each mantissa.
	 * Example: 25e-1 × 4e0 gives 100e-1; the result is not stripped of trailing zeros.
	 */
	public final Decimal multiply(Decimal rhs){
		if ((rhs.isEqualTo(ZERO))||(this.isEqualTo(ZERO)))
			return new Decimal(ZERO);
		if (rhs.isEqualTo(ONE))
			return new Decimal(this);
		
		// Works on copies, so neither operand is changed.
		long lhsMantissa = mantissa, lhsExponent = exponent, rhsMantissa = rhs.mantissa, rhsExponent = rhs.exponent;
		boolean lhsNegative = lhsMantissa<0;
		if (lhsNegative)
			lhsMantissa = -lhsMantissa;
		boolean rhsNegative = rhsMantissa<0;
		if (rhsNegative)
			rhsMantissa = -rhsMantissa;
		
		while (true) {
			
			// While the product would overflow, the larger magnitude drops one digit and its
			// exponent rises, so precision is lost from the operand with more digits.
			if (rhsMantissa > lhsMantissa) { 
				
				if ((Long.MAX_VALUE / lhsMantissa) < rhsMantissa) {
					rhsMantissa /= 10;
					rhsExponent += 1;
				} else  //no overflow
					break;
			
			} else if ((Long.MAX_VALUE / rhsMantissa) < lhsMantissa) {
				lhsMantissa/= 10;
				lhsExponent += 1;
			} else  
				break;

		}	

		if (lhsNegative)
			lhsMantissa = -lhsMantissa;
		if (rhsNegative)
			rhsMantissa = -rhsMantissa;

		long exp = lhsExponent+rhsExponent;
		long man = lhsMantissa * rhsMantissa;
		return new Decimal(man, exp);
	}
	
	/**
	 * Long division. Example: 1 / 4 gives digits 0 with remainder 10 at exponent -1, then 2 with
	 * remainder 20 at exponent -2, then 25 with remainder 0, so the result is 25e-2, that is 0.25.
	 */
	public final Decimal divide(Decimal rhs){
		if (rhs.isEqualTo(ONE))
			return new Decimal(this);
		
		long lhsExponent = exponent;
		long rhsExponent = rhs.exponent;
		long rhsMantissa = rhs.mantissa;
		if (rhsMantissa==0){
			return new Decimal(NAN); //i.e. div by zero
		}				
		long lhsMantissa = mantissa;	
		if (lhsMantissa==0)
			return new Decimal(ZERO); //0/x
									
		long quotient=0;
		long digits;
		
		// Long division, one decimal digit per step
		while(true){
			digits = quotient + (lhsMantissa / rhsMantissa);
			lhsMantissa %= rhsMantissa;
			
			if (lhsMantissa==0)
				break;
			// 922337203685477580 is Long.MAX_VALUE / 10, so quotient = digits*10 stays in range;
			// past it the loop stops and the remaining digits are dropped.
			if (Math.abs(digits) > 922337203685477580L)
				break;

			if (Math.abs(lhsMantissa) > 922337203685477580L) {
				rhsMantissa /= 10;
				rhsExponent+=1;
			}else{
				lhsMantissa *= 10;	
				lhsExponent-=1;			
			}
			
			quotient = digits*10;			
		}
		Decimal result = new Decimal(digits, lhsExponent-rhsExponent);
		result.stripTrailingZeros();
		return result;		
	}	
	
	/**
	 * Example: 1200e-3 becomes 12e-1.
	 */
	private void stripTrailingZeros() {	
		if (mantissa==0)
			return;
		while (mantissa % 10 ==0){
			mantissa /= 10;
			exponent += 1;
		}
	}
	
	/**
	 * Zeros are equal whatever their exponents. Exponents more than 20 apart compare false without
	 * scaling. Otherwise the mantissas are aligned as in add, so 5e0 and 50e-1 compare equal.
	 */
	private boolean isEqualTo(Decimal rhs){
		long lhsExponent = exponent;
		long rhsExponent = rhs.exponent;
		long lhsMantissa = mantissa;
		long rhsMantissa = rhs.mantissa;
		
		if (
			(lhsMantissa == 0 && rhsMantissa == 0) || 
			(
				lhsMantissa == rhsMantissa &&
				lhsExponent == rhsExponent  
			)
		)
			return true;

		// Values whose exponents are more than 20 apart are reported unequal without any scaling.
		if ((lhsExponent - rhsExponent) < -20 || (lhsExponent - rhsExponent) > 20)
			return false;

		while (true) {
			if (lhsExponent == rhsExponent)
				break;
			if (lhsExponent > rhsExponent) {
				// Scale lhsMantissa up, or rhsMantissa down when lhsMantissa is too large
				if (Math.abs(lhsMantissa) < limit) {
					lhsMantissa *= 10;
					lhsExponent--;
				} else {
					rhsMantissa /= 10;
					rhsExponent++;
				}
			} else if (lhsExponent < rhsExponent) {
				// Scale rhsMantissa up, or lhsMantissa down when rhsMantissa is too large
				if (Math.abs(rhsMantissa) < limit) {
					rhsMantissa *= 10;
					rhsExponent--;
				} else {
					lhsMantissa /= 10;
					lhsExponent++;
				}
			}
		}
		if (lhsMantissa==rhsMantissa)
			return true;
		else
			return false;
	}
}
