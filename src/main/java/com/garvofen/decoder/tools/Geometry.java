/*
 * Integer angle helpers in degrees, plus a check that four points form a roughly square
 * quadrilateral. The angle functions handle wraparound by adding 360 to a small angle when the
 * other angle lies near 360.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.GeometryTools;

public class Geometry extends GeometryTools
{
	/**
	 * Example: 10 and 350 give a1 = 370, so the result is 20.
	 */
	public static int GetDifferenceBetweenAngles(int a1, int a2)
	{
		int t;
			
		if(a1 > a2)
		{
			t = a1;
			a1 = a2;
			a2 = t;
		}
				
		//now: a1 <= a2
		if(a1 >= 0 && a1 <= 90)
		{
			if(a2 >= 270 && a2 <= 360)
				a1 += 360;
		}
		
		return Math.abs(a2 - a1);
	}
		
	/**
	 * Rejects the shape when the longest of the distances p1p2, p3p4, p2p3 and p4p1 exceeds
	 * tolerance_for_square_sides times the shortest. Example: sides 10, 10, 11 and 12 give 1.2. It
	 * then requires the directions p1-p2 and p4-p3, and then p1-p4 and p2-p3, to differ by no more
	 * than the angle tolerance.
	 */
	public static boolean IsSquareCorrect(TPoint p1, TPoint p2, TPoint p3, TPoint p4, int tolerance_for_square_side_collision, float tolerance_for_square_sides)
	{
		float t, s1s3, s2s4, s1s2, s1s4;
				
		s1s3 = p1.getDistatanceTo(p2);
		s2s4 = p3.getDistatanceTo(p4);
		
		//s1s3 keeps the longest side, s2s4 the shortest one
		if(s2s4 > s1s3) 
		{
			t = s1s3;
			s1s3 = s2s4;
			s2s4 = t;
		}
		else if(!(s2s4 < s1s3)) s2s4 = s1s3;
		
		s1s2 = p2.getDistatanceTo(p3);
		s1s4 = p4.getDistatanceTo(p1);
		
		if(s1s2 > s1s3)
		{
			t = s1s2;
			s1s2 = s1s3;
			s1s3 = t;
		}
		else if(s1s2 < s2s4) s2s4 = s1s2;
			
		if(s1s4 > s1s3)
		{
			t = s1s4;
			s1s4 = s1s3;
			s1s3 = t;
		}
		else if(s1s4 < s2s4) s2s4 = s1s4;
	
		/*compare sides*/
		t = s1s3 / s2s4;
		
		if(t > tolerance_for_square_sides) return false;
			
		//now check angles
		int a1,a2,t1;
				
		a1 = p1.GetAngleBetweenTwoPoint(p2);
		a2 = p4.GetAngleBetweenTwoPoint(p3);
				
		t1 = GetDifferenceBetweenAngles(a1,a2);
								
		if(t1 > tolerance_for_square_side_collision) return false;
				
		a1 = p1.GetAngleBetweenTwoPoint(p4);
		a2 = p2.GetAngleBetweenTwoPoint(p3);
						
		t1 = GetDifferenceBetweenAngles(a1, a2);
				
		if(t1 > tolerance_for_square_side_collision) return false;
				
		return true;
	}
		
	/**
	 * Example: 20 and 340 give 380, and (340 + 380) / 2 = 360, which maps to 0.
	 */
	public static int GetMiddleAngleBetweenAngles(int a1,int a2)
	{
		if(a1 > a2)
		{
			int t = a1;
			a1 = a2;
			a2 = t;
		}
			
		//now: a1 <= a2
		if(a1 >= 0 && a1 <= 90)
		{
			if(a2 >= 270 && a2 <= 360)
				a1 += 360;
		}
		
		return angleToStandardRange((a2 + a1) / 2);
	}
		
	/**
	 * Signed difference from a1 to a2 across the wrap. Example: a1 = 350 and a2 = 10 give +20,
	 * while a1 = 10 and a2 = 350 give -20.
	 */
	public static int GetDifferenceFromFirstAngle(int a1, int a2)
	{
		int t;
		
		boolean b = false;
				
		if(a1 > a2)
		{
			t = a1;
			a1 = a2;
			a2 = t;
			b = true;
		}
		
		//now: a1 <= a2
		if(a1 >= 0 && a1 < 90)
		{
			if(a2 >= 270 && a2 <= 360)
			{
				a1 += 360;
				t = a1;
				a1 = a2;
				a2 = t;
				b = b == true ? false : true;
			}
		}
		
		a1 = a2 - a1;
		
		return b == true ? a1 * -1 : a1;
	}
		  
	/**
	 * The bounds are exclusive. When the range crosses 0, the angles are shifted past 360.
	 * Example: base 300, control 30 and angle 10 give 370, which lies in (300, 390), so the result
	 * is true.
	 */
	public static boolean IsAngleBetweenAngles(int Angle, int baseAngle, int controlAngle)
	{					
		int bigAngle;
				
		if(baseAngle > controlAngle)
		{
			if(Angle < baseAngle) Angle += 360;
			
			bigAngle = controlAngle + 360;
		}
		else bigAngle = controlAngle;
	
		return Angle > baseAngle && Angle < bigAngle;
	}
		
	/**
	 * Folds only once: 400 becomes 40 and -30 becomes 330, but values of 720 or more, or below
	 * -360, stay out of range.
	 */
	public static int angleToStandardRange(int angle)
	{
		if (angle >= 360) 
			return angle - 360;         
		else if (angle < 0) 
			return 360 - (angle * -1);
		else return angle;
	}
}
