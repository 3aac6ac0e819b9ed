/*
 * Computes a 3x3 perspective transform that maps the corners of a w by h rectangle onto four given
 * points, then applies it to single points. Callers run init to allocate the working arrays, set
 * both corner sets, call computeHomography, and only then call setPointToProjection, which reads
 * the row-major H left behind. Every intermediate vector and matrix is a field reused across
 * calls.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.GeometryTools;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.common.geometry.Point3d;

/**
 * Base class for perspective transformation calculation.
 * 
 */
public class HomographyCalculator {

	protected Point3d t;
	protected Point3d[] cp;
	protected Point3d[] col;
	protected Point3d[] lig;
	protected Point3d[] pv;
	protected Point3d[] initial;
	protected Point3d[] projection;
	/**
	 * det[0..2] belong to the projected corners and det[3..5] to the rectangle; each is a triple
	 * product of three corners, which is zero when those three corners are collinear.
	 */
	protected float[] det;
	protected float[] H, H1, H1inv, H2, H2inv, tmp;
	protected float[] Hinv;

	// ////////////////////////////////////////////////////////////

	public void init() {
		initial = new Point3d[4];
		projection = new Point3d[4];
		for (int i = 0; i < 4; i++) {
			initial[i] = new Point3d();
			projection[i] = new Point3d();
		}

		H = new float[9];
		Hinv = new float[9];
		H1 = new float[9];
		H1inv = new float[9];
		H2 = new float[9];
		H2inv = new float[9];
		tmp = new float[9];

		cp = new Point3d[6];
		col = new Point3d[6];
		lig = new Point3d[6];
		pv = new Point3d[6];

		for (int i = 0; i < 6; i++) {
			cp[i] = new Point3d();
			col[i] = new Point3d();
			lig[i] = new Point3d();
			pv[i] = new Point3d();
		}

		t = new Point3d();

		det = new float[6];
	}

	// ////////////////////////////////////////////////////////////

	protected void setInitialRectrangle(int w, int h) {
		// Corners run around the rectangle from the origin in homogeneous form; for w=100, h=50
		// they are (0,0,1), (100,0,1), (100,50,1), (0,50,1), and projected corners must use the
		// same order.
		initial[0].set(0.0F, 0.0F, 1.0F);
		initial[1].set((float) w, 0.0F, 1.0F);
		initial[2].set((float) w, (float) h, 1.0F);
		initial[3].set(0.0F, (float) h, 1.0F);
	}

	// ////////////////////////////////////////////////////////////

	protected void setRetrangleProjection(Point p0, Point p1, Point p2, Point p3) {
		projection[0].set(p0, 1.0f);
		projection[1].set(p1, 1.0f);
		projection[2].set(p2, 1.0f);
		projection[3].set(p3, 1.0f);
	}

	// ////////////////////////////////////////////////////////////

	protected void computeHomography() {
		cp[0].vectorProduct(projection[2], projection[3]);
		cp[1].vectorProduct(projection[0], projection[3]);
		cp[2].vectorProduct(projection[2], projection[0]);
		cp[3].vectorProduct(initial[2], initial[3]);
		cp[4].vectorProduct(initial[0], initial[3]);
		cp[5].vectorProduct(initial[2], initial[0]);

		t.vectorProduct(projection[2], projection[3]);

		t.vectorProduct(initial[2], initial[3]);

		det[0] = Point3d.scalarProduct(projection[0], cp[0]);
		det[1] = Point3d.scalarProduct(projection[1], cp[1]);
		det[2] = Point3d.scalarProduct(projection[1], cp[2]);
		det[3] = Point3d.scalarProduct(initial[0], cp[3]);
		det[4] = Point3d.scalarProduct(initial[1], cp[4]);
		det[5] = Point3d.scalarProduct(initial[1], cp[5]);

		// Corners 1..3 are scaled by the determinants in which corner 0 replaces each of them, so
		// H2 built from these columns sends the basis vectors and (1,1,1) to projected corners 1,
		// 2, 3 and 0, up to a common factor.
		col[0].scaleVector(projection[1], det[0]);

		col[1].scaleVector(projection[2], det[1]);

		col[2].scaleVector(projection[3], det[2]);

		col[3].scaleVector(initial[1], det[3]);

		col[4].scaleVector(initial[2], det[4]);

		col[5].scaleVector(initial[3], det[5]);

		pv[0].vectorProduct(initial[2], initial[3]);
		pv[1].vectorProduct(initial[3], initial[1]);
		pv[2].vectorProduct(initial[1], initial[2]);

		pv[3].vectorProduct(projection[2], projection[3]);
		pv[4].vectorProduct(projection[3], projection[1]);
		pv[5].vectorProduct(projection[1], projection[2]);

		// With three collinear corners the mapping is undefined, so H goes to setToSingleMatrix
		// and the remaining steps are skipped.
		if ((det[0] == 0) || (det[1] == 0) || (det[2] == 0) || (det[3] == 0) || (det[4] == 0)
				|| (det[5] == 0)) {
			GeometryTools.setToSingleMatrix(H);
			return;
		}

		// Each cross product divided by its determinant is one row of the inverse of the matching
		// rectangle column matrix, so H1inv is obtained without a separate inversion.
		lig[0].scaleVector(pv[0], 1.0f / det[3]);
		lig[1].scaleVector(pv[1], 1.0f / det[4]);
		lig[2].scaleVector(pv[2], 1.0f / det[5]);

		lig[3].scaleVector(pv[3], 1.0f / det[0]);
		lig[4].scaleVector(pv[4], 1.0f / det[1]);
		lig[5].scaleVector(pv[5], 1.0f / det[2]);

		H1inv[0] = lig[0].getX();
		H1inv[1] = lig[0].getY();
		H1inv[2] = lig[0].getZ();
		H1inv[3] = lig[1].getX();
		H1inv[4] = lig[1].getY();
		H1inv[5] = lig[1].getZ();
		H1inv[6] = lig[2].getX();
		H1inv[7] = lig[2].getY();
		H1inv[8] = lig[2].getZ();

		H2[0] = col[0].getX();
		H2[3] = col[0].getY();
		H2[6] = col[0].getZ();

		H2[1] = col[1].getX();
		H2[4] = col[1].getY();
		H2[7] = col[1].getZ();

		H2[2] = col[2].getX();
		H2[5] = col[2].getY();
		H2[8] = col[2].getZ();

		// H2 times H1inv sends each rectangle corner to the projected corner with the same index.
		GeometryTools.matrixProduct(H2, H1inv, tmp);

		// Normalisation
		for (int i = 0; i < H.length; i++) {
			// Writing into H instead of tmp keeps tmp[8] unchanged for every entry; afterwards
			// H[8] is 1.
			H[i] = tmp[i] / tmp[8];
		}
	}

	// ////////////////////

	protected void setPointToProjection(Point a, float x, float y) {
		// The homogeneous divisor gives pixel coordinates; adding 0.5 before the int cast rounds
		// non-negative results to the nearest integer, so 12.6 becomes 13.
		double divider = H[6] * x + H[7] * y + H[8];
		a.set((int) ((H[0] * x + H[1] * y + H[2]) / divider + 0.5d),
				(int) ((H[3] * x + H[4] * y + H[5]) / divider + 0.5d));
	}

}
