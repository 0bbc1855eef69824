/*
 * Adds to the base condition an ordered list of integers and an AND/OR operator; clone copies the
 * list and equals compares operator and list.
 */
package com.minobex.sp.product.coast.comm.criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CompoundCondition extends Condition
{

	public List<Integer> getCriteria()
	{
		return criteria;
	}


	List<Integer> criteria;
	public LogicalOperator getOperator()
	{
		return operator;
	}


	public void setOperator(LogicalOperator operator)
	{
		this.operator = operator;
	}


	LogicalOperator operator;
	
	public enum LogicalOperator
	{
		AND, OR;
			
	}



	@Override
	public Condition clone()
	{
		CompoundCondition c;
		c = new CompoundCondition();
		c.description = description;
		// A new list is made so the clone and the source can change their lists separately; this
		// throws NullPointerException if criteria is null.
		c.criteria = new ArrayList<Integer>(criteria);
		c.operator = operator;
        return c;	
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof CompoundCondition)
		{
			CompoundCondition c;
			c = (CompoundCondition)obj;
			// The description is not compared here. Two compound conditions are equal when their
			// operators match and their lists hold equal elements in the same order.
			if(c.operator == this.operator)
			{
				if(c.criteria.size() == this.criteria.size())
				{
					for(int i = 0; i < criteria.size();i++)
					{
						if(!Objects.equals(this.criteria.get(i), c.criteria.get(i)))
							return false;
					}
					return true;
				}
			}
		}
		
		return false;
	}


}
