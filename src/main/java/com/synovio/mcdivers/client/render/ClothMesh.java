package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.client.FlagCloth;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a {@link FlagCloth} at a level of detail picked from its distance.
 *
 * <p>The simulation runs at one resolution; the draw picks its own: the sim lattice doubled
 * and smoothed up close, the sim lattice itself further off, and every other lattice point
 * far away.
 *
 * <p>Nothing here holds a reference to the cloth past a draw.
 */
public final class ClothMesh {

    /** The level of detail to draw at. */
    public enum Detail {
        /** Each simulation cell split into four, with the new points from a four-point cubic. */
        SMOOTH,
        /** One quad per simulation cell. */
        NORMAL,
        /** One quad per two-by-two block of simulation cells. */
        COARSE;

        /** Distance past which SMOOTH gives way to NORMAL. */
        public static final double SMOOTH_DISTANCE = 16;

        /** Picks by squared distance: SMOOTH up close, NORMAL past {@link #SMOOTH_DISTANCE},
            COARSE past {@code far}. */
        public static Detail at(double distanceSqr, double far) {
            // Compares squared distances so no square root is taken; at exactly a threshold the
            // finer level wins.
            return distanceSqr > far * far ? COARSE
                    : distanceSqr > SMOOTH_DISTANCE * SMOOTH_DISTANCE ? NORMAL : SMOOTH;
        }
    }

    /**
     * Buffers grow only when a bigger lattice is needed and are reused across draws.
     */
    private float[] grid = new float[0];
    private float[] normals = new float[0];
    private float[] half = new float[0];
    private final Vector3f point = new Vector3f();

    /** Draws the cloth, with its points transformed by {@code matrix}. */
    public void draw(Matrix4f matrix, VertexConsumer buffer, int light, FlagCloth cloth, Detail detail) {
        FlagCloth.Shape shape = cloth.shape();
        int ncols = shape.columns();
        int nrows = shape.rows();
        int cols;
        int rows;
        if (detail == Detail.COARSE) {
            // Every other lattice point, clamped to the last one at the edges.
            cols = (ncols + 1) / 2;
            rows = (nrows + 1) / 2;
            ensure((cols + 1) * (rows + 1), 0);
            for (int i = 0; i <= cols; i++) {
                for (int j = 0; j <= rows; j++) {
                    put(grid, i * (rows + 1) + j, matrix, cloth,
                            shape.index(Math.min(ncols, 2 * i), Math.min(nrows, 2 * j)));
                }
            }
        } else {
        if (detail == Detail.NORMAL) {
            // One quad per cell.
            cols = ncols;
            rows = nrows;
            ensure((cols + 1) * (rows + 1), 0);
            for (int i = 0; i <= cols; i++) {
                for (int j = 0; j <= rows; j++) {
                    put(grid, i * (rows + 1) + j, matrix, cloth, shape.index(i, j));
                }
            }
        } else {
            // Doubled resolution in two passes: first across the columns, then across the rows.
            cols = 2 * ncols;
            rows = 2 * nrows;
            // The half buffer holds the column-doubled lattice before rows are doubled; both lay
            // points out column-major with rows plus one per column.
            ensure((cols + 1) * (rows + 1), (cols + 1) * (nrows + 1));

            // Pass 1: the sim points, plus a cubic midpoint between each pair of columns.
            for (int j = 0; j <= nrows; j++) {
                for (int i = 0; i <= ncols; i++) {
                    put(half, 2 * i * (nrows + 1) + j, matrix, cloth, shape.index(i, j));
                }
                for (int i = 0; i < ncols; i++) {
                    // Midpoints sit on odd columns, two sim columns apart in half, so the step is
                    // two columns' worth of slots.
                    midpoint(half, (2 * i + 1) * (nrows + 1) + j, 2 * (nrows + 1), 2 * i, cols);
                }
            }

            // Pass 2: those points carry over, and each pair of rows gets a cubic midpoint.
            for (int i = 0; i <= cols; i++) {
                for (int j = 0; j <= nrows; j++) {
                    int from = (i * (nrows + 1) + j) * 3;
                    int to = (i * (rows + 1) + 2 * j) * 3;
                    grid[to] = half[from];
                    grid[to + 1] = half[from + 1];
                    grid[to + 2] = half[from + 2];
                }
                for (int j = 0; j < nrows; j++) {
                    // Odd rows in grid are the new midpoints between the even rows just copied.
                    midpoint(grid, i * (rows + 1) + 2 * j + 1, 2, 2 * j, rows);
                }
            }
        }
        }
        computeNormals(cols, rows);

        boolean coarse = detail == Detail.COARSE;
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                int at = i * (rows + 1) + j;
                int b = at + 1;
                int c = at + rows + 2;
                int d = at + rows + 1;
                // Coarse texture coordinates follow the clamped sim points, so a short last block
                // is not stretched over the full texture.
                float u0 = coarse ? (float) Math.min(ncols, 2 * i) / ncols : (float) i / cols;
                float u1 = coarse ? (float) Math.min(ncols, 2 * i + 2) / ncols : (float) (i + 1) / cols;
                float v0 = coarse ? (float) Math.min(nrows, 2 * j) / nrows : (float) j / rows;
                float v1 = coarse ? (float) Math.min(nrows, 2 * j + 2) / nrows : (float) (j + 1) / rows;
                // Checkerboard split: adjacent cells start from different corners, so their
                // diagonals run opposite ways.
                if ((i + j) % 2 == 0) {
                    vertex(buffer, at, u0, v0, light);
                    vertex(buffer, b, u0, v1, light);
                    vertex(buffer, c, u1, v1, light);
                    vertex(buffer, d, u1, v0, light);
                } else {
                    vertex(buffer, b, u0, v1, light);
                    vertex(buffer, c, u1, v1, light);
                    vertex(buffer, d, u1, v0, light);
                    vertex(buffer, at, u0, v0, light);
                }
            }
        }
    }

    private void ensure(int points, int halfPoints) {
        if (grid.length < points * 3) {
            grid = new float[points * 3];
            normals = new float[points * 3];
        }
        if (half.length < halfPoints * 3) {
            half = new float[halfPoints * 3];
        }
    }

    /** Stores cloth point {@code k}, transformed by {@code matrix}, into the lattice at {@code slot}. */
    private void put(float[] into, int slot, Matrix4f matrix, FlagCloth cloth, int k) {
        matrix.transformPosition(cloth.x(k), cloth.y(k), cloth.z(k), point);
        into[slot * 3] = point.x;
        into[slot * 3 + 1] = point.y;
        into[slot * 3 + 2] = point.z;
    }

    /**
     * The point halfway between the two lattice points {@code step} slots apart around {@code slot},
     * from the four-point cubic through them and their outer neighbours.
     *
     * @param at      the index, along this axis, of the point before the midpoint
     * @param last    the last index along this axis
     */
    private static void midpoint(float[] p, int slot, int step, int at, int last) {
        int s1 = (slot - step / 2) * 3;
        int s2 = (slot + step / 2) * 3;
        boolean hasBefore = at > 0;
        // The point after the pair sits four indices past the one before it on the doubled axis,
        // so it exists only if that index is within range.
        boolean hasAfter = at + 4 <= last;
        int s0 = s1 - step * 3;
        int s3 = s2 + step * 3;
        for (int axis = 0; axis < 3; axis++) {
            float p1 = p[s1 + axis];
            float p2 = p[s2 + axis];
            // Past the edge there is no outer point, so extrapolate linearly from the inner two.
            float p0 = hasBefore ? p[s0 + axis] : 2 * p1 - p2;
            float p3 = hasAfter ? p[s3 + axis] : 2 * p2 - p1;
            // The cubic midpoint (9(p1+p2) - p0 - p3)/16; with linear extrapolation at an edge it
            // reduces to the plain average.
            p[slot * 3 + axis] = (9 * (p1 + p2) - p0 - p3) * 0.0625F;
        }
    }

    /** Unit normals from each lattice point's neighbours, turned toward the origin. */
    private void computeNormals(int cols, int rows) {
        for (int i = 0; i <= cols; i++) {
            // Edges fall back to one-sided differences by clamping the neighbour index.
            int before = Math.max(0, i - 1) * (rows + 1) * 3;
            int after = Math.min(cols, i + 1) * (rows + 1) * 3;
            int column = i * (rows + 1) * 3;
            for (int j = 0; j <= rows; j++) {
                int up = column + Math.max(0, j - 1) * 3;
                int down = column + Math.min(rows, j + 1) * 3;
                int row = j * 3;
                float ux = grid[after + row] - grid[before + row];
                float uy = grid[after + row + 1] - grid[before + row + 1];
                float uz = grid[after + row + 2] - grid[before + row + 2];
                float vx = grid[down] - grid[up];
                float vy = grid[down + 1] - grid[up + 1];
                float vz = grid[down + 2] - grid[up + 2];
                float nx = vy * uz - vz * uy;
                float ny = vz * ux - vx * uz;
                float nz = vx * uy - vy * ux;
                float length = Mth.sqrt(nx * nx + ny * ny + nz * nz);
                // A degenerate point, with coincident neighbours, gets a zero normal rather than
                // dividing by zero.
                float inverse = length > 1.0E-9F ? 1.0F / length : 0.0F;
                // Flip the normal when it points away from the origin.
                int k = column + row;
                // Points are already transformed, so the origin is the view position and the
                // normal is turned to face it whichever side is seen.
                if (nx * grid[k] + ny * grid[k + 1] + nz * grid[k + 2] > 0.0F) inverse = -inverse;
                normals[k] = nx * inverse;
                normals[k + 1] = ny * inverse;
                normals[k + 2] = nz * inverse;
            }
        }
    }

    private void vertex(VertexConsumer buffer, int k, float u, float v, int light) {
        int i = k * 3;
        Vertices.entity(buffer, grid[i], grid[i + 1], grid[i + 2],
                1, 1, 1, 1, u, v,
                OverlayTexture.NO_OVERLAY, light,
                normals[i], normals[i + 1], normals[i + 2]);
    }
}
