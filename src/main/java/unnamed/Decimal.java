package unnamed;

/**
 * The value is mantissa × 10^exponent, so mantissa 125 with exponent -2 is 1.25.
 */
public final class Decimal {
	
	public long exponent;
	public long mantissa;
	
	/**
	 * This is Long.MAX_VALUE / 100. Any mantissa below it can be multiplied by 10 without
	 * overflowing.
	 */
	private long limit = 92233720368547758L;
	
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
	
	private Decimal(long mantissa, long exponent){
		this.mantissa = mantissa;
		// Zero always gets exponent 0, so all zeros compare equal.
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
	 * Negative exponents truncate toward zero, so 199 × 10^-2 gives 1. Positive exponents can
	 * overflow without warning.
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
	 * Aligns to the smaller exponent by scaling up, so 15e1 + 3e-1 becomes 1500e-1 + 3e-1 =
	 * 1503e-1. Digits are dropped only near overflow.
	 */
	public final Decimal add(Decimal rhs){
		if (rhs.isEqualTo(ZERO))
			return new Decimal(this);
		long exp1 = exponent;
		long exp2 = rhs.exponent;
		long man1 = mantissa;
		long man2 = rhs.mantissa;
		
		while (true){
			if (exp1 == exp2)
				break;
			if (exp1 > exp2){
				// Scale man1 up, or man2 down when man1 is too large
				if (Math.abs(man1) < limit){
					man1*=10;
					exp1--;
				}else{
					man2/=10;
					// Once man2 is 0 it stays 0, so its exponent is aligned at once.
					exp2 = man2 == 0 ? exp1 : exp2 + 1;
				}			
			}else if (exp1 < exp2){				
				// Scale man2 up, or man1 down when man2 is too large
				if (Math.abs(man2) < limit){
					man2*=10;
					exp2--;
				}else{
					man1/=10;
					exp1 = man1 == 0 ? exp2 : exp1 + 1;
				}					
			}					
		}
		
		// If the sum would overflow, both mantissas drop one digit. If it still overflows, the
		// result is NAN.
		if ((man1 > 0 && man2 > (Long.MAX_VALUE - man1)) || (man1 < 0 && man2 < (Long.MIN_VALUE - man1))  ){		
			man1 /= 10;
			exp1 += 1;
			man2 /= 10;
		}

		if (man1 > 0 && man2 > (Long.MAX_VALUE - man1)){
			return new Decimal(NAN);	 
		}
		if (man1 < 0 && man2 < (Long.MIN_VALUE - man1)){
			return new Decimal(NAN);
		}
		return new Decimal(man1+man2, exp1);
	}
	
	
	public final Decimal subtract(Decimal rhs){		
		if (rhs.isEqualTo(ZERO))
			return new Decimal(mantissa, exponent);
		
		return add(new Decimal(-rhs.mantissa, rhs.exponent));
	}
	
	public final Decimal multiplyLong(long a){
		return multiply(new Decimal(a,0));
	}
	
	public final Decimal multiply(Decimal rhs){
		if ((rhs.isEqualTo(ZERO))||(this.isEqualTo(ZERO)))
			return new Decimal(ZERO);
		if (rhs.isEqualTo(ONE))
			return new Decimal(this);
		
		// Works on copies, so neither operand is changed.
		long man1 = mantissa, exp1 = exponent, man2 = rhs.mantissa, exp2 = rhs.exponent;
		boolean neg = man1<0;
		if (neg)
			man1 = -man1;
		boolean neg2 = man2<0;
		if (neg2)
			man2 = -man2;
		
		// The larger mantissa loses digits until the product fits in a long, trading precision for
		// range.
		while (true) {
			
			if (man2 > man1) { 
				
				if ((Long.MAX_VALUE / man1) < man2) {
					man2 /= 10;
					exp2 += 1;
				} else  //no overflow
					break;
			
			} else if ((Long.MAX_VALUE / man2) < man1) {
				man1/= 10;
				exp1 += 1;
			} else  
				break;

		}	

		if (neg)
			man1 = -man1;
		if (neg2)
			man2 = -man2;

		long exp = exp1+exp2;
		long man = man1 * man2;
		return new Decimal(man, exp);
	}
	
	public final Decimal divide(Decimal rhs){
		if (rhs.isEqualTo(ONE))
			return new Decimal(this);
		
		long exp1 = exponent;
		long exp2 = rhs.exponent;
		long man2 = rhs.mantissa;
		if (man2==0){
			return new Decimal(NAN); //i.e. div by zero
		}				
		long man1 = mantissa;	
		if (man1==0)
			return new Decimal(ZERO); //0/x
									
		long quotient=0;
		long digits;
		
		// Long division, one decimal digit per step
		while(true){
			digits = quotient + (man1 / man2);
			man1 %= man2;
			
			if (man1==0)
				break;
			if (Math.abs(digits) > 922337203685477580L)
				break;

			if (Math.abs(man1) > 922337203685477580L) {
				man2 /= 10;
				exp2+=1;
			}else{
				man1 *= 10;	
				exp1-=1;			
			}
			
			quotient = digits*10;			
		}
		Decimal result = new Decimal(digits, exp1-exp2);
		result.stripTrailingZeros();
		return result;		
	}	
	
	private void stripTrailingZeros() {	
		if (mantissa==0)
			return;
		// For example, 2500e-4 becomes 25e-2.
		while (mantissa % 10 ==0){
			mantissa /= 10;
			exponent += 1;
		}
	}
	
	private boolean isEqualTo(Decimal rhs){
		long exp1 = exponent;
		long exp2 = rhs.exponent;
		long man1 = mantissa;
		long man2 = rhs.mantissa;
		
		if (
			(man1 == 0 && man2 == 0) || 
			(
				man1 == man2 &&
				exp1 == exp2  
			)
		)
			return true;

		// Exponents more than 20 apart never compare equal. Closer ones are aligned as in add.
		if ((exp1 - exp2) < -20 || (exp1 - exp2) > 20)
			return false;

		while (true) {
			if (exp1 == exp2)
				break;
			if (exp1 > exp2) {
				// Scale man1 up, or man2 down when man1 is too large
				if (Math.abs(man1) < limit) {
					man1 *= 10;
					exp1--;
				} else {
					man2 /= 10;
					exp2++;
				}
			} else if (exp1 < exp2) {
				// Scale man2 up, or man1 down when man2 is too large
				if (Math.abs(man2) < limit) {
					man2 *= 10;
					exp2--;
				} else {
					man1 /= 10;
					exp1++;
				}
			}
		}
		if (man1==man2)
			return true;
		else
			return false;
	}
}
