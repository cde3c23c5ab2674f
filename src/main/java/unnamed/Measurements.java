/*
 * A serializable holder for statistics about a named value: count, min, max, value, average and
 * total. Callers set the figures; the class only increments the count itself. Each format method
 * prints a figure without a trailing ".0" when it is whole.
 */
package unnamed;

import java.io.Serializable;

public class Measurements implements Serializable 
{
	/**
	 * count is a double that only incrementCount raises, one step at a time.
	 */
	private String name;	private double count;
	private double min;		private double max;	private double value;
	private double avg;		private double total = 0;
	
	public void incrementCount()
	{
		count ++;
	}
	public void setValue(double value)
	{
		this.value = value;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public double getCount() 
	{
		return count;
	}
	public void setTotal(double total) 
	{
		this.total = total;
	}
	public String getName() 
	{
		return name;
	}
	public void setMin(double min) 
	{
		this.min = min;
	}
	public double getValue()
	{
		return value;
	}
	public void setMax(double max) 
	{
		this.max = max;
	}
	public String formatValue()
	{
		// A value equal to its long cast prints as an integer, so 3.0 gives "3" and 2.5 gives
		// "2.5". NaN, and values beyond the long range, fail the comparison and print in double
		// form.
		return (long)value == value ? ((long)value + "") : (value + "");
	}
	public void setAvg(double avg) 
	{
		this.avg = avg;
	}
	public double getTotal() 
	{
		return total;
	}
	public String formatTotal()
	{
		return (long)total == total ? ((long)total + "") : (total + "");
	}
	public double getMin() 
	{
		return min;
	}
	public String formatMin()
	{
		return (long)min == min ? ((long)min + "") : (min + "");
	}
	public String formatMax()
	{
		return (long)max == max ? ((long)max + "") : (max + "");
	}
	public double getAvg() 
	{
		return avg;
	}
	public String formatAvg()
	{
		return (long)avg == avg ? ((long)avg + "") : (avg + "");
	}
}
