package com.galvarix.collision;

import com.galvarix.engine.particle.ObjectPool;

/**
 * A 4x4 matrix of doubles; mRC holds row R, column C.
 */
public final class Matrix4 {
    /** The values of this matrix **/
    public double m00 = 0, m01 = 0, m02 = 0, m03 = 0;
    public double m10 = 0, m11 = 0, m12 = 0, m13 = 0;
    public double m20 = 0, m21 = 0, m22 = 0, m23 = 0;
    public double m30 = 0, m31 = 0, m32 = 0, m33 = 0;

    /**
     * Sets the given matrix to the identity matrix
     * @return The given matrix for the purpose of chaining.
     */
    public static final Matrix4 setIdentity(Matrix4 m) {
        // Float literals widen exactly into the double fields.
        m.m00 = 1.0f;
        m.m01 = 0.0f;
        m.m02 = 0.0f;
        m.m03 = 0.0f;
        m.m10 = 0.0f;
        m.m11 = 1.0f;
        m.m12 = 0.0f;
        m.m13 = 0.0f;
        m.m20 = 0.0f;
        m.m21 = 0.0f;
        m.m22 = 1.0f;
        m.m23 = 0.0f;
        m.m30 = 0.0f;
        m.m31 = 0.0f;
        m.m32 = 0.0f;
        m.m33 = 1.0f;

        return m;
    }

    /**
     * Transforms the point vec (with w = 1) by the matrix, divides by the resulting w
     * and stores the result in outVec.
     */
    public static final Vec3 transform(final Matrix4 matrixA, final Vec3 vec, final Vec3 outVec) {
        // w is the fourth row applied to (x, y, z, 1). An affine matrix with m30..m32 = 0 and m33
        // = 1 gives w = 1, so the division changes nothing. A w of zero yields infinities or NaN.
        final double w = (vec.x * matrixA.m30 + vec.y * matrixA.m31 + vec.z * matrixA.m32 + 1.0 * matrixA.m33);
        final double x = (vec.x * matrixA.m00 + vec.y * matrixA.m01 + vec.z * matrixA.m02 + 1.0 * matrixA.m03);
        final double y = (vec.x * matrixA.m10 + vec.y * matrixA.m11 + vec.z * matrixA.m12 + 1.0 * matrixA.m13);
        final double z = (vec.x * matrixA.m20 + vec.y * matrixA.m21 + vec.z * matrixA.m22 + 1.0 * matrixA.m23);
        outVec.x = x / w;
        outVec.y = y / w;
        outVec.z = z / w;
        return outVec;
    }

    /**
     * Stores the matrix in the form of a double array in column-major order.
     * @param out The array that receives the elements
     */
    public static final void toDoubleArray(Matrix4 m, double[] out) {
        // Column-major means out[c*4 + r] = mRC. For example, m01 goes to out[4] and m03 to
        // out[12]. out needs at least 16 slots or an ArrayIndexOutOfBoundsException is thrown.
        out[0] = m.m00;
        out[1] = m.m10;
        out[2] = m.m20;
        out[3] = m.m30;
        out[4] = m.m01;
        out[5] = m.m11;
        out[6] = m.m21;
        out[7] = m.m31;
        out[8] = m.m02;
        out[9] = m.m12;
        out[10] = m.m22;
        out[11] = m.m32;
        out[12] = m.m03;
        out[13] = m.m13;
        out[14] = m.m23;
        out[15] = m.m33;
    }

    /**
     * Stores the matrix in the form of a float array in column-major order.
     * @param out The array that receives the elements
     */
    public static final void toFloatArray(Matrix4 m, float[] out) {
        out[0] = (float)m.m00;
        out[1] = (float)m.m10;
        out[2] = (float)m.m20;
        out[3] = (float)m.m30;
        out[4] = (float)m.m01;
        out[5] = (float)m.m11;
        out[6] = (float)m.m21;
        out[7] = (float)m.m31;
        out[8] = (float)m.m02;
        out[9] = (float)m.m12;
        out[10] = (float)m.m22;
        out[11] = (float)m.m32;
        out[12] = (float)m.m03;
        out[13] = (float)m.m13;
        out[14] = (float)m.m23;
        out[15] = (float)m.m33;
    }

    /**
     * Multiplies this matrix by the specified matrix (this * n).
     * @param n A non null matrix to multiply this matrix by
     * @return A pooled matrix holding the product.
     */
    public final Matrix4 multiply(final Matrix4 n) {
        // The result comes from ObjectPool and belongs to the caller. Every product is computed
        // into locals before res is written, so the result is correct even if res is this or n.
        Matrix4 res = ObjectPool.instance.obtainEntry();
        // Entry (r, c) is row r of this dotted with column c of n. For example, m01 = m00*n.m01 +
        // m01*n.m11 + m02*n.m21 + m03*n.m31.
        final double m00 = this.m00 * n.m00 + this.m01 * n.m10 + this.m02 * n.m20 + this.m03 * n.m30;
        final double m01 = this.m00 * n.m01 + this.m01 * n.m11 + this.m02 * n.m21 + this.m03 * n.m31;
        final double m02 = this.m00 * n.m02 + this.m01 * n.m12 + this.m02 * n.m22 + this.m03 * n.m32;
        final double m03 = this.m00 * n.m03 + this.m01 * n.m13 + this.m02 * n.m23 + this.m03 * n.m33;
        final double m10 = this.m10 * n.m00 + this.m11 * n.m10 + this.m12 * n.m20 + this.m13 * n.m30;
        final double m11 = this.m10 * n.m01 + this.m11 * n.m11 + this.m12 * n.m21 + this.m13 * n.m31;
        final double m12 = this.m10 * n.m02 + this.m11 * n.m12 + this.m12 * n.m22 + this.m13 * n.m32;
        final double m13 = this.m10 * n.m03 + this.m11 * n.m13 + this.m12 * n.m23 + this.m13 * n.m33;
        final double m20 = this.m20 * n.m00 + this.m21 * n.m10 + this.m22 * n.m20 + this.m23 * n.m30;
        final double m21 = this.m20 * n.m01 + this.m21 * n.m11 + this.m22 * n.m21 + this.m23 * n.m31;
        final double m22 = this.m20 * n.m02 + this.m21 * n.m12 + this.m22 * n.m22 + this.m23 * n.m32;
        final double m23 = this.m20 * n.m03 + this.m21 * n.m13 + this.m22 * n.m23 + this.m23 * n.m33;
        final double m30 = this.m30 * n.m00 + this.m31 * n.m10 + this.m32 * n.m20 + this.m33 * n.m30;
        final double m31 = this.m30 * n.m01 + this.m31 * n.m11 + this.m32 * n.m21 + this.m33 * n.m31;
        final double m32 = this.m30 * n.m02 + this.m31 * n.m12 + this.m32 * n.m22 + this.m33 * n.m32;
        final double m33 = this.m30 * n.m03 + this.m31 * n.m13 + this.m32 * n.m23 + this.m33 * n.m33;

        res.m00 = m00;
        res.m01 = m01;
        res.m02 = m02;
        res.m03 = m03;
        res.m10 = m10;
        res.m11 = m11;
        res.m12 = m12;
        res.m13 = m13;
        res.m20 = m20;
        res.m21 = m21;
        res.m22 = m22;
        res.m23 = m23;
        res.m30 = m30;
        res.m31 = m31;
        res.m32 = m32;
        res.m33 = m33;

        return res;
    }
}
