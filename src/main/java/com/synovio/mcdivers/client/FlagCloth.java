/*
 * Simulates a flag as a grid of points whose first column is held along a pole, advanced in fixed
 * time steps with velocity forces followed by distance constraints. The nested Shape builds the
 * grid, its distance constraints, per-point wave phase tables and a lazily filled cache of
 * pre-settled poses for five wind strengths. Callers set the pole with setPole and optionally
 * collision spheres with setSpheres, call advance with the current time and wind, then read
 * interpolated positions through x, y and z, which are relative to the origin given by originX,
 * originY and originZ. The first advance, and the first after a large pole jump, places a cached
 * pose and settles it before normal stepping resumes. The origin moves in whole units so local
 * coordinates stay small enough for float precision.
 */
package com.synovio.mcdivers.client;

public final class FlagCloth {
   /**
    * Fine step of 1/180 s; the far step is 1/60 s and compensates with two constraint passes
    * instead of one.
    */
   private static final double NEAR_STEP = 0.005555555555555556;
   private static final double FAR_STEP = 0.016666666666666666;
   private static final int FAR_PASSES = 2;
   private static final double MAX_CATCH_UP = 0.06666666666666667;
   private static final int POSES = 5;
   private static final double SETTLE = 0.1;
   private static final double POSE_TIME = 4.0;
   private static final double POSE_CALMING_TIME = 1.5;
   private static final float POSE_CALMING = 3.0F;
   private static final double POSE_FINISH = 0.2;
   private static final float CELL = 0.25F;
   private static final float POLE_RADIUS = 0.1F;
   private static final float JUMP = 4.0F;
   private static final float REBASE = 64.0F;
   public static final int MAX_SPHERES = 4;
   private static final float FOLLOW = 0.7F;
   private static final float GRAVITY = 9.8F;
   private static final float CALM_SPEED = 0.3F;
   private static final float STRONG_SPEED = 12.0F;
   private static final double SPEED_CURVE = 1.7;
   private static final float PRESSURE = 1.0F;
   private static final float FRICTION = 0.06F;
   private static final float DAMPING = 0.4F;
   private static final float POLE_FRICTION = 1.0F;
   private static final float POLE_GRIP = 0.3F;
   private static final float BEND_COMPLIANCE = 0.005F;
   private static final float GUST = 0.15F;
   /**
    * Phase rates in radians per second for the two gust sinusoids.
    */
   private static final float[] GUST_SPEEDS = new float[]{0.35F, 0.9F};
   /**
    * Which direction each wave displaces the wind: 0 across it, 1 up, anything else along it.
    */
   private static final int[] WAVE_AXIS = new int[]{0, 0, 1, 2};
   private static final float[] WAVE_ALONG = new float[]{2.4F, 5.7F, 1.8F, 1.0F};
   private static final float[] WAVE_DOWN = new float[]{0.5F, -0.9F, 0.3F, 0.0F};
   private static final float[] WAVE_SIZE = new float[]{0.3F, 0.12F, 0.12F, 0.2F};
   private static final float[] WAVE_SPEED = new float[]{1.0F, 0.85F, 0.9F, 1.0F};
   private static final int WAVES = WAVE_AXIS.length;
   private final FlagCloth.Shape shape;
   /**
    * Current positions in local coordinates; the last arrays hold positions from before the latest
    * step so the x, y and z getters can blend between them.
    */
   private final float[] x;
   private final float[] y;
   private final float[] z;
   private final float[] lastX;
   private final float[] lastY;
   private final float[] lastZ;
   private final float[] vx;
   private final float[] vy;
   private final float[] vz;
   /**
    * Unit surface normals, recomputed at the start of each step and used for wind pressure.
    */
   private final float[] nx;
   private final float[] ny;
   private final float[] nz;
   private final double[] wavePhase;
   private final double[] gustPhase;
   private final float[] waveCos;
   private final float[] waveSin;
   private boolean started;
   private double time;
   private double lastStep;
   /**
    * Fraction of the next step already elapsed, in [0, 1], used to blend last and current
    * positions.
    */
   private float alpha;
   private double originX;
   private double originY;
   private double originZ;
   /**
    * Each pole array holds the base position in elements 0 to 2 and a unit axis in 3 to 5; the
    * default is the local origin pointing up. from is where the pole was at the end of the last
    * advance, to is the latest target from setPole, pole is the interpolated value used by the
    * current step.
    */
   private final float[] from;
   private final float[] to;
   private final float[] pole;
   private float poleVX;
   private float poleVY;
   private float poleVZ;
   /**
    * Set by the first valid setPole; until then the pole stays at the default and place, advance
    * and step skip all pole motion handling.
    */
   private boolean moved;
   /**
    * Pole at the previous step and its linear and angular velocity then, used by follow to detect
    * pole acceleration.
    */
   private final float[] stepPole;
   private final float[] stepMotion;
   private boolean stepMotionKnown;
   /**
    * Four floats per sphere: local centre x, y, z, then radius.
    */
   private final float[] spheres;
   private int sphereCount;

   public FlagCloth(FlagCloth.Shape shape, long seed) {
      this.wavePhase = new double[WAVES];
      this.gustPhase = new double[GUST_SPEEDS.length];
      this.waveCos = new float[WAVES];
      this.waveSin = new float[WAVES];
      this.lastStep = NEAR_STEP;
      this.from = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      this.to = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      this.pole = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      this.stepPole = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
      this.stepMotion = new float[6];
      this.spheres = new float[MAX_SPHERES * 4];
      this.shape = shape;
      int n = shape.points;
      this.x = new float[n];
      this.y = new float[n];
      this.z = new float[n];
      this.lastX = new float[n];
      this.lastY = new float[n];
      this.lastZ = new float[n];
      this.vx = new float[n];
      this.vy = new float[n];
      this.vz = new float[n];
      this.nx = new float[n];
      this.ny = new float[n];
      this.nz = new float[n];

      // The wave loop feeds mix with h + w and the gust loop with h + 17 + g, chaining h so every
      // phase depends on the seed and all earlier draws.
      long h = seed;

      // Random start phases derived from the seed, uniform in [0, 2*pi)
      for (int w = 0; w < WAVES; w++) {
         h = mix(h + w);
         this.wavePhase[w] = (h >>> 11) * 1.1102230246251565E-16 * Math.PI * 2.0;
      }

      for (int g = 0; g < this.gustPhase.length; g++) {
         h = mix(h + 17L + g);
         this.gustPhase[g] = (h >>> 11) * 1.1102230246251565E-16 * Math.PI * 2.0;
      }
   }

   public FlagCloth.Shape shape() {
      return this.shape;
   }

   /**
    * Accepts the pole base in world coordinates and any non-zero direction, which is normalized; a
    * direction shorter than 1e-6 leaves every field unchanged.
    */
   public void setPole(double baseX, double baseY, double baseZ, float dirX, float dirY, float dirZ) {
      float length = (float)Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
      if (!(length < 1.0E-6F)) {
         if (!this.moved) {
            this.moved = true;
            // The origin is fixed once, at the floor of the first base, so later local coordinates
            // are small offsets that fit a float without precision loss.
            this.originX = Math.floor(baseX);
            this.originY = Math.floor(baseY);
            this.originZ = Math.floor(baseZ);
         }

         float bx = (float)(baseX - this.originX);
         float by = (float)(baseY - this.originY);
         float bz = (float)(baseZ - this.originZ);
         float jx = bx - this.to[0];
         float jy = by - this.to[1];
         float jz = bz - this.to[2];
         // A large jump restarts the simulation instead of dragging the cloth along
         if (this.started && jx * jx + jy * jy + jz * jz > JUMP * JUMP) {
            this.started = false;
         }

         this.to[0] = bx;
         this.to[1] = by;
         this.to[2] = bz;
         this.to[3] = dirX / length;
         this.to[4] = dirY / length;
         this.to[5] = dirZ / length;
         // Before the simulation starts there is nothing to interpolate from, so from is snapped
         // to the target.
         if (!this.started) {
            System.arraycopy(this.to, 0, this.from, 0, 6);
         }

         // For example a local base of (64.5, 3.2, -70.1) shifts everything by (64, 3, -71),
         // leaving the base at (0.5, 0.2, 0.9).
         if (Math.abs(bx) > REBASE || Math.abs(by) > REBASE || Math.abs(bz) > REBASE) {
            this.rebase((float)Math.floor(bx), (float)Math.floor(by), (float)Math.floor(bz));
         }
      }
   }

   /**
    * data holds x, y, z and radius in world coordinates for each sphere; a count above four is cut
    * to four. Centres use the origin as it stands: rebase shifts them later, but the first origin
    * assignment in setPole does not, so spheres set before the first setPole stay relative to a
    * zero origin.
    */
   public void setSpheres(double[] data, int count) {
      this.sphereCount = Math.min(count, MAX_SPHERES);

      for (int i = 0; i < this.sphereCount; i++) {
         this.spheres[4 * i] = (float)(data[4 * i] - this.originX);
         this.spheres[4 * i + 1] = (float)(data[4 * i + 1] - this.originY);
         this.spheres[4 * i + 2] = (float)(data[4 * i + 2] - this.originZ);
         this.spheres[4 * i + 3] = (float)data[4 * i + 3];
      }
   }

   /**
    * Moves the origin by a whole-unit shift and subtracts the same shift from every stored
    * position, so world positions are unchanged; velocities need no change because this is a pure
    * translation.
    */
   private void rebase(float sx, float sy, float sz) {
      this.originX += sx;
      this.originY += sy;
      this.originZ += sz;

      for (int k = 0; k < this.shape.points; k++) {
         this.x[k] -= sx;
         this.y[k] -= sy;
         this.z[k] -= sz;
         this.lastX[k] -= sx;
         this.lastY[k] -= sy;
         this.lastZ[k] -= sz;
      }

      for (int i = 0; i < this.sphereCount; i++) {
         this.spheres[4 * i] -= sx;
         this.spheres[4 * i + 1] -= sy;
         this.spheres[4 * i + 2] -= sz;
      }

      for (float[] p : new float[][]{this.from, this.to, this.pole, this.stepPole}) {
         p[0] -= sx;
         p[1] -= sy;
         p[2] -= sz;
      }
   }

   public double originX() {
      return this.originX;
   }

   public double originY() {
      return this.originY;
   }

   public double originZ() {
      return this.originZ;
   }

   /**
    * Runs as many fixed steps as fit between the stored time and now, then sets alpha for the
    * leftover fraction. far selects the coarse step with two constraint passes.
    */
   public void advance(double now, float windAngle, float windSpeed, boolean far) {
      // Wind angle is in degrees in the horizontal plane: 0 blows toward +x and 90 toward +z.
      float rad = (float)Math.toRadians(windAngle);
      float wx = (float)Math.cos(rad);
      float wz = (float)Math.sin(rad);
      float speed = speed(windSpeed);
      double step = far ? FAR_STEP : NEAR_STEP;
      int passes = far ? FAR_PASSES : 1;
      // A fresh start places a cached pose facing the wind and runs 0.1 s of settling steps, 18
      // fine or 6 far, so the flag appears already flying.
      if (!this.started) {
         System.arraycopy(this.to, 0, this.from, 0, 6);
         System.arraycopy(this.to, 0, this.pole, 0, 6);
         this.poleVX = 0.0F;
         this.poleVY = 0.0F;
         this.poleVZ = 0.0F;
         this.place(this.shape.pose(windSpeed), wx, wz);
         System.arraycopy(this.pole, 0, this.stepPole, 0, 6);
         this.stepMotionKnown = false;
         int settle = (int)Math.round(SETTLE / step);

         for (int i = 0; i < settle; i++) {
            this.step((float)step, wx, wz, speed, passes, 1.0F);
         }

         this.started = true;
         // Time restarts at now, and alpha 1 shows the settled positions as they are.
         this.time = now;
         this.lastStep = step;
         this.alpha = 1.0F;
      } else {
         // Catch-up is capped at 1/15 s, which is at most 4 far steps or 12 fine steps per
         // call. A clock that jumps back more than 1 s is treated the same way, with the time
         // pulled to just before now.
         if (now - this.time > MAX_CATCH_UP || now < this.time - 1.0) {
            this.time = now - MAX_CATCH_UP;
         }

         double from = this.time;
         double span = now - from;
         // Pole velocity is the average over this call's span, from where the pole ended last call
         // to the new target; step uses it for relative wind and spin and place adds it to placed
         // velocities.
         if (this.moved && span > 1.0E-9) {
            this.poleVX = (float)((this.to[0] - this.from[0]) / span);
            this.poleVY = (float)((this.to[1] - this.from[1]) / span);
            this.poleVZ = (float)((this.to[2] - this.from[2]) / span);
         }

         // For example, with 0.02 s to cover at 1/180 s, three steps run, 1/300 s remains and
         // alpha becomes 0.6.
         while (this.time + step <= now) {
            if (this.moved) {
               // Each step sees the pole moved to its share of the span, so the last full step
               // lands at or just before the target.
               this.movePole((float)((this.time + step - from) / span));
            }

            this.step((float)step, wx, wz, speed, passes, 1.0F);
            this.time += step;
            this.lastStep = step;
         }

         if (this.moved) {
            // The next call interpolates from the pole's reached position rather than from the
            // target, since the leftover time was not yet simulated.
            System.arraycopy(this.pole, 0, this.from, 0, 6);
         }

         // A clock behind the stored time gives a negative span, no steps and alpha 0.
         this.alpha = (float)Math.min(1.0, Math.max(0.0, (now - this.time) / this.lastStep));
      }
   }

   /**
    * Linear blend of the base and a normalized blend of the axis by f in [0, 1]; if the blended
    * axis nearly vanishes, as when the two axes are opposite and f is one half, the axis keeps its
    * previous value.
    */
   private void movePole(float f) {
      for (int c = 0; c < 3; c++) {
         this.pole[c] = this.from[c] + (this.to[c] - this.from[c]) * f;
      }

      float ax = this.from[3] + (this.to[3] - this.from[3]) * f;
      float ay = this.from[4] + (this.to[4] - this.from[4]) * f;
      float az = this.from[5] + (this.to[5] - this.from[5]) * f;
      float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
      if (len > 1.0E-6F) {
         this.pole[3] = ax / len;
         this.pole[4] = ay / len;
         this.pole[5] = az / len;
      }
   }

   /**
    * Blended position for drawing: alpha 0 gives the position before the latest step and 1 the
    * current one.
    */
   public float x(int k) {
      return this.lastX[k] + (this.x[k] - this.lastX[k]) * this.alpha;
   }

   public float y(int k) {
      return this.lastY[k] + (this.y[k] - this.lastY[k]) * this.alpha;
   }

   public float z(int k) {
      return this.lastZ[k] + (this.z[k] - this.lastZ[k]) * this.alpha;
   }

   /**
    * Maps wind strength to air speed along a curve: 0 gives 0.3, 0.5 gives about 3.9 and 1 gives
    * 12.
    */
   private static float speed(float windSpeed) {
      return CALM_SPEED + (STRONG_SPEED - CALM_SPEED) * (float)Math.pow(windSpeed, SPEED_CURVE);
   }

   /**
    * Builds a throwaway cloth with seed 0, so each pose is the same every run, laid out flat in
    * the x-y plane from the default pole, and flies it in wind along +x. Nothing calls setPole on
    * it, so no pole motion is applied.
    */
   private static float[] settled(FlagCloth.Shape shape, float speed) {
      FlagCloth cloth = new FlagCloth(shape, 0L);

      for (int i = 0; i <= shape.columns; i++) {
         for (int j = 0; j <= shape.rows; j++) {
            int k = shape.index(i, j);
            cloth.x[k] = i * shape.cellX;
            cloth.y[k] = shape.top - j * shape.cellY;
         }
      }

      float wind = speed(speed);
      // 90 of the 240 far steps use calm 3, which triples damping and pole friction to kill the
      // start-up swing quickly; 36 fine steps then finish at the step size used near the viewer.
      int calming = (int)Math.round(POSE_CALMING_TIME / FAR_STEP);
      int rest = (int)Math.round(POSE_TIME / FAR_STEP);
      int k = 0;

      while (k < rest) {
         cloth.step((float)FAR_STEP, 1.0F, 0.0F, wind, FAR_PASSES, k < calming ? POSE_CALMING : 1.0F);
         k++;
      }

      rest = (int)Math.round(POSE_FINISH / NEAR_STEP);
      k = 0;

      while (k < rest) {
         cloth.step((float)NEAR_STEP, 1.0F, 0.0F, wind, 1, 1.0F);
         k++;
      }

      // Positions and velocities packed as six consecutive blocks of n values
      int n = shape.points;
      float[] result = new float[6 * n];
      float[][] fields = new float[][]{cloth.x, cloth.y, cloth.z, cloth.vx, cloth.vy, cloth.vz};

      for (int f = 0; f < fields.length; f++) {
         System.arraycopy(fields[f], 0, result, f * n, n);
      }

      return result;
   }

   private void place(float[] pose, float wx, float wz) {
      int n = this.shape.points;
      // Without a pole the cloth hangs from the default upright pole at the origin, so the pose,
      // built with wind along +x, only needs a rotation about y that turns +x into the wind
      // direction.
      if (!this.moved) {
         for (int k = 0; k < n; k++) {
            this.x[k] = pose[k] * wx - pose[k + 2 * n] * wz;
            this.y[k] = pose[k + n];
            this.z[k] = pose[k] * wz + pose[k + 2 * n] * wx;
            this.vx[k] = pose[k + 3 * n] * wx - pose[k + 5 * n] * wz;
            this.vy[k] = pose[k + 4 * n];
            this.vz[k] = pose[k + 3 * n] * wz + pose[k + 5 * n] * wx;
            this.lastX[k] = this.x[k];
            this.lastY[k] = this.y[k];
            this.lastZ[k] = this.z[k];
         }
      } else {
         // Builds a frame with the pole axis as local y, the wind with its component along the
         // axis removed as local x, and their cross product as local z; with an upright axis this
         // reduces to the rotation used above.
         float ax = this.pole[3];
         float ay = this.pole[4];
         float az = this.pole[5];
         float dot = wx * ax + wz * az;
         float mx = wx - dot * ax;
         float my = -dot * ay;
         float mz = wz - dot * az;
         float mlen = (float)Math.sqrt(mx * mx + my * my + mz * mz);
         // When the wind runs along the axis any perpendicular will do; (ay, -ax, 0) fails only
         // for an axis along z, and +x is used then.
         if (mlen < 0.001F) {
            mx = ay;
            my = -ax;
            mz = 0.0F;
            mlen = (float)Math.sqrt(mx * mx + my * my);
            if (mlen < 0.001F) {
               mx = 1.0F;
               my = 0.0F;
               mlen = 1.0F;
            }
         }

         mx /= mlen;
         my /= mlen;
         mz /= mlen;
         float bx = my * az - mz * ay;
         float by = mz * ax - mx * az;
         float bz = mx * ay - my * ax;

         for (int k = 0; k < n; k++) {
            float lx = pose[k];
            float ly = pose[k + n];
            float lz = pose[k + 2 * n];
            this.x[k] = this.pole[0] + mx * lx + ax * ly + bx * lz;
            this.y[k] = this.pole[1] + my * lx + ay * ly + by * lz;
            this.z[k] = this.pole[2] + mz * lx + az * ly + bz * lz;
            float lvx = pose[k + 3 * n];
            float lvy = pose[k + 4 * n];
            float lvz = pose[k + 5 * n];
            // Placed velocities include the pole's own velocity, so a moving pole does not start
            // with cloth lagging behind it.
            this.vx[k] = this.poleVX + mx * lvx + ax * lvy + bx * lvz;
            this.vy[k] = this.poleVY + my * lvx + ay * lvy + by * lvz;
            this.vz[k] = this.poleVZ + mz * lvx + az * lvy + bz * lvz;
            // Last positions equal current ones so the blend in the getters shows no streak from
            // the old shape.
            this.lastX[k] = this.x[k];
            this.lastY[k] = this.y[k];
            this.lastZ[k] = this.z[k];
         }
      }
   }

   /**
    * One time step of length h: wind and waves, spin friction around the pole, pole following,
    * pinning, forces and integration, constraints, collisions, then velocities taken from the net
    * displacement.
    */
   private void step(float h, float wx, float wz, float speed, int passes, float calm) {
      FlagCloth.Shape s = this.shape;
      double gust = 0.0;

      for (int g = 0; g < this.gustPhase.length; g++) {
         this.gustPhase[g] += GUST_SPEEDS[g] * h;
         // Weights 0.6 and 0.4 keep gust within [-1, 1], so the wind varies by at most 15 percent.
         gust += Math.sin(this.gustPhase[g]) * (g == 0 ? 0.6 : 0.4);
      }

      float wind = speed * (float)(1.0 + GUST * gust);

      for (int w = 0; w < WAVES; w++) {
         // Phases advance with wind speed, so the waves move along the cloth faster in stronger
         // wind; the modulo keeps the double phase from growing without bound.
         this.wavePhase[w] = (this.wavePhase[w] + WAVE_ALONG[w] * WAVE_SPEED[w] * wind * h) % (Math.PI * 2);
         this.waveCos[w] = (float)Math.cos(this.wavePhase[w]);
         this.waveSin[w] = (float)Math.sin(this.wavePhase[w]);
      }

      // Normals come from positions before this step's motion, so the forces use the previous
      // step's surface.
      this.normals();
      int pinned = s.rows + 1;
      float bx = this.pole[0];
      float by = this.pole[1];
      float bz = this.pole[2];
      float ax = this.pole[3];
      float ay = this.pole[4];
      float az = this.pole[5];
      float angular = 0.0F;
      // The tiny starting inertia avoids a division by zero when every free point lies on the
      // axis.
      float inertia = 1.0E-6F;

      // Angular momentum of the free points around the pole axis
      for (int k = pinned; k < s.points; k++) {
         float rx = this.x[k] - bx;
         float ry = this.y[k] - by;
         float rz = this.z[k] - bz;
         float ux = this.vx[k] - this.poleVX;
         float uy = this.vy[k] - this.poleVY;
         float uz = this.vz[k] - this.poleVZ;
         angular += ax * (ry * uz - rz * uy) + ay * (rz * ux - rx * uz) + az * (rx * uy - ry * ux);
         float t = rx * ax + ry * ay + rz * az;
         float ox = rx - t * ax;
         float oy = ry - t * ay;
         float oz = rz - t * az;
         inertia += ox * ox + oy * oy + oz * oz;
      }

      // Average angular velocity of the free points around the pole, using unit masses.
      float turn = angular / inertia;
      // The spin removed per step grows with the spin plus a fixed grip, but never exceeds the
      // spin itself, so it cannot reverse the rotation. For a spin of 2 rad/s at the fine step,
      // about 0.0128 rad/s is removed.
      float follow = Math.min(Math.abs(turn), (Math.abs(turn) * POLE_FRICTION + POLE_GRIP) * calm * h);
      follow = Math.copySign(follow, turn);
      // Per-step velocity retention, for example 0.9978 at the fine step and 0.98 for a far step
      // with calm 3.
      float retain = 1.0F - DAMPING * calm * h;
      if (this.moved) {
         this.follow(h, pinned);
      }

      // Column 0 is placed along the pole axis, from top at row 0 down by one cell height per row;
      // last positions are saved first so the getters blend their motion too.
      for (int i = 0; i < pinned; i++) {
         this.lastX[i] = this.x[i];
         this.lastY[i] = this.y[i];
         this.lastZ[i] = this.z[i];
         float b = s.top - i * s.cellY;
         this.x[i] = bx + ax * b;
         this.y[i] = by + ay * b;
         this.z[i] = bz + az * b;
      }

      for (int k = pinned; k < s.points; k++) {
         float across = 0.0F;
         float up = 0.0F;
         float along = 1.0F;

         for (int w = 0; w < WAVES; w++) {
            // Uses sin(a - b) = sin a cos b - cos a sin b, combining the point's fixed spatial
            // phase with the shared time phase without calling sin per point.
            float d = WAVE_SIZE[w] * (s.waveSin[w][k] * this.waveCos[w] - s.waveCos[w][k] * this.waveSin[w]);
            switch (WAVE_AXIS[w]) {
               case 0:
                  across += d;
                  break;
               case 1:
                  up += d;
                  break;
               default:
                  along += d;
            }
         }

         // Air velocity relative to the point: along is scaled by the wind direction and across by
         // its horizontal perpendicular.
         float rx = wind * (wx * along - wz * across) - this.vx[k];
         float ry = wind * up - this.vy[k];
         float rz = wind * (wz * along + wx * across) - this.vz[k];
         float rel = (float)Math.sqrt(rx * rx + ry * ry + rz * rz);
         float norm = rx * this.nx[k] + ry * this.ny[k] + rz * this.nz[k];
         // Pressure acts along the normal in proportion to speed times the normal component of the
         // relative wind; the drag term adds a smaller force along the relative wind itself.
         float normal = (PRESSURE - FRICTION) * rel * norm;
         float drag = FRICTION * rel;
         float cx = this.x[k] - bx;
         float cy = this.y[k] - by;
         float cz = this.z[k] - bz;
         // Tangential direction of rotation about the pole at this point, so subtracting follow
         // times it removes the measured spin.
         float edx = ay * cz - az * cy;
         float edy = az * cx - ax * cz;
         float edz = ax * cy - ay * cx;
         this.vx[k] = (this.vx[k] + (normal * this.nx[k] + drag * rx) * h - follow * edx) * retain;
         this.vy[k] = (this.vy[k] + (normal * this.ny[k] + drag * ry - GRAVITY) * h - follow * edy) * retain;
         this.vz[k] = (this.vz[k] + (normal * this.nz[k] + drag * rz) * h - follow * edz) * retain;
         this.lastX[k] = this.x[k];
         this.lastY[k] = this.y[k];
         this.lastZ[k] = this.z[k];
         // Velocity is updated before position, and last positions are saved so the final velocity
         // can be rebuilt from the net displacement.
         this.x[k] += this.vx[k] * h;
         this.y[k] += this.vy[k] * h;
         this.z[k] += this.vz[k] * h;
      }

      // Bending compliance is scaled by 1/h², giving 162 at the fine step and 18 at the far step,
      // so bending stays soft and behaves alike at either step size.
      float stretch = 1.0F / (h * h);
      this.solve(0, s.clothStart, BEND_COMPLIANCE * stretch, pinned);

      // Stretch constraints are stiff, with zero compliance, and each pass ends with attach so no
      // point sits farther from the pole than its column allows.
      for (int pass = 0; pass < passes; pass++) {
         this.solve(s.clothStart, s.first.length, 0.0F, pinned);
         this.attach(pinned);
      }

      float pr = s.poleRadius;

      // Push points out of the pole and the collision spheres
      for (int k = pinned; k < s.points; k++) {
         float rx = this.x[k] - bx;
         float ry = this.y[k] - by;
         float rz = this.z[k] - bz;
         float t = rx * ax + ry * ay + rz * az;
         float ox = rx - t * ax;
         float oy = ry - t * ay;
         float oz = rz - t * az;
         float off = ox * ox + oy * oy + oz * oz;
         // Only points beside the pole between its base and poleTop are pushed out to its radius;
         // a point exactly on the axis has no direction and is skipped.
         if (off < pr * pr && off > 1.0E-12F && t < s.poleTop && t > 0.0F) {
            float scale = pr / (float)Math.sqrt(off);
            this.x[k] = bx + ax * t + ox * scale;
            this.y[k] = by + ay * t + oy * scale;
            this.z[k] = bz + az * t + oz * scale;
         }

         for (int sphere = 0; sphere < this.sphereCount; sphere++) {
            float ex = this.x[k] - this.spheres[4 * sphere];
            float ey = this.y[k] - this.spheres[4 * sphere + 1];
            float ez = this.z[k] - this.spheres[4 * sphere + 2];
            float radius = this.spheres[4 * sphere + 3];
            float distance = ex * ex + ey * ey + ez * ez;
            // Points inside a sphere move radially to its surface; a point at the exact centre is
            // skipped.
            if (distance < radius * radius && distance > 1.0E-12F) {
               float scale = radius / (float)Math.sqrt(distance) - 1.0F;
               this.x[k] += ex * scale;
               this.y[k] += ey * scale;
               this.z[k] += ez * scale;
            }
         }

         // Rebuilding velocity from displacement turns constraint and collision corrections into
         // motion for the next step.
         this.vx[k] = (this.x[k] - this.lastX[k]) / h;
         this.vy[k] = (this.y[k] - this.lastY[k]) / h;
         this.vz[k] = (this.z[k] - this.lastZ[k]) / h;
      }
   }

   /**
    * Estimates the pole's linear velocity and, from the cross product of old and new axes, its
    * angular velocity since the last step. When a previous estimate exists, 70 percent of the
    * change is added to every free point as a rigid motion about the pole base, so the cloth
    * reacts to the pole speeding up, slowing or turning. The first call after a start only
    * records, since stepMotionKnown is cleared there.
    */
   private void follow(float h, int pinned) {
      float[] p = this.pole;
      float[] q = this.stepPole;
      float vx = (p[0] - q[0]) / h;
      float vy = (p[1] - q[1]) / h;
      float vz = (p[2] - q[2]) / h;
      float ux = (q[4] * p[5] - q[5] * p[4]) / h;
      float uy = (q[5] * p[3] - q[3] * p[5]) / h;
      float uz = (q[3] * p[4] - q[4] * p[3]) / h;
      if (this.stepMotionKnown) {
         float[] m = this.stepMotion;
         float dvx = FOLLOW * (vx - m[0]);
         float dvy = FOLLOW * (vy - m[1]);
         float dvz = FOLLOW * (vz - m[2]);
         float dux = FOLLOW * (ux - m[3]);
         float duy = FOLLOW * (uy - m[4]);
         float duz = FOLLOW * (uz - m[5]);

         for (int k = pinned; k < this.shape.points; k++) {
            float rx = this.x[k] - p[0];
            float ry = this.y[k] - p[1];
            float rz = this.z[k] - p[2];
            // Adds the linear change plus the angular change crossed with the offset from the
            // base.
            this.vx[k] += dvx + duy * rz - duz * ry;
            this.vy[k] += dvy + duz * rx - dux * rz;
            this.vz[k] += dvz + dux * ry - duy * rx;
         }
      }

      this.stepMotion[0] = vx;
      this.stepMotion[1] = vy;
      this.stepMotion[2] = vz;
      this.stepMotion[3] = ux;
      this.stepMotion[4] = uy;
      this.stepMotion[5] = uz;
      this.stepMotionKnown = true;
      System.arraycopy(p, 0, q, 0, 6);
   }

   // Keeps each point within its column's distance of the pinned point in the same row
   private void attach(int pinned) {
      for (int k = pinned; k < this.shape.points; k++) {
         // With 8 rows, pinned is 9, and point 30 is row 3 of column 3, limited to 3 cell widths
         // from pinned point 3; the limit only pulls in and never pushes out.
         int a = k % pinned;
         float dx = this.x[k] - this.x[a];
         float dy = this.y[k] - this.y[a];
         float dz = this.z[k] - this.z[a];
         float rest = k / pinned * this.shape.cellX;
         float len = dx * dx + dy * dy + dz * dz;
         if (len > rest * rest) {
            float scale = rest / (float)Math.sqrt(len);
            this.x[k] = this.x[a] + dx * scale;
            this.y[k] = this.y[a] + dy * scale;
            this.z[k] = this.z[a] + dz * scale;
         }
      }
   }

   /**
    * Distance constraints from index from up to to; pinned points get weight 0 so only free points
    * move. With compliance 0 and two free points 0.3 apart at rest length 0.25, each moves 0.025
    * toward the other, closing the gap exactly.
    */
   private void solve(int from, int to, float compliance, int pinned) {
      int[] a = this.shape.first;
      int[] b = this.shape.second;
      float[] rest = this.shape.rest;

      for (int c = from; c < to; c++) {
         int i = a[c];
         int j = b[c];
         float wi = i < pinned ? 0.0F : 1.0F;
         float wj = j < pinned ? 0.0F : 1.0F;
         float total = wi + wj + compliance;
         // Skipped when both ends are pinned and there is no compliance, which would give a zero
         // denominator.
         if (!(total <= 0.0F)) {
            float dx = this.x[j] - this.x[i];
            float dy = this.y[j] - this.y[i];
            float dz = this.z[j] - this.z[i];
            float len = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (!(len < 1.0E-6F)) {
               float diff = (len - rest[c]) / (total * len);
               this.x[i] += wi * diff * dx;
               this.y[i] += wi * diff * dy;
               this.z[i] += wi * diff * dz;
               this.x[j] -= wj * diff * dx;
               this.y[j] -= wj * diff * dy;
               this.z[j] -= wj * diff * dz;
            }
         }
      }
   }

   /**
    * Normal at each point is the cross product of differences toward neighbouring rows and
    * columns, one-sided at the edges; a degenerate normal is stored as zero, so that point gets no
    * pressure force.
    */
   private void normals() {
      FlagCloth.Shape s = this.shape;

      for (int i = 0; i <= s.columns; i++) {
         int i0 = s.index(Math.max(0, i - 1), 0);
         int i1 = s.index(Math.min(s.columns, i + 1), 0);

         for (int j = 0; j <= s.rows; j++) {
            int j0 = Math.max(0, j - 1);
            int j1 = Math.min(s.rows, j + 1);
            float ux = this.x[i1 + j] - this.x[i0 + j];
            float uy = this.y[i1 + j] - this.y[i0 + j];
            float uz = this.z[i1 + j] - this.z[i0 + j];
            int k = s.index(i, 0);
            float tx = this.x[k + j1] - this.x[k + j0];
            float ty = this.y[k + j1] - this.y[k + j0];
            float tz = this.z[k + j1] - this.z[k + j0];
            float nx = ty * uz - tz * uy;
            float ny = tz * ux - tx * uz;
            float nz = tx * uy - ty * ux;
            float length = (float)Math.sqrt(nx * nx + ny * ny + nz * nz);
            float inv = length > 1.0E-9F ? 1.0F / length : 0.0F;
            this.nx[k + j] = nx * inv;
            this.ny[k + j] = ny * inv;
            this.nz[k + j] = nz * inv;
         }
      }
   }

   // 64-bit mixing function used to derive phases from the seed
   private static long mix(long z) {
      z = (z ^ z >>> 30) * -4658895280553007687L;
      z = (z ^ z >>> 27) * -7723592293110705685L;
      return z ^ z >>> 31;
   }

   /**
    * Grid geometry, constraint lists and wave tables shared by every cloth of one size, plus
    * lazily built settled poses. Points are stored column by column, so indices 0 to rows form the
    * pinned first column.
    */
   public static final class Shape {
      private final int columns;
      private final int rows;
      private final int points;
      private final float cellX;
      private final float cellY;
      private final float top;
      private final float poleTop;
      private final float poleRadius;
      private final int[] first;
      private final int[] second;
      private final float[] rest;
      private final int clothStart;
      private final float[][] waveSin;
      private final float[][] waveCos;
      private final float[][] poses;

      public Shape(float length, float height, float top, float poleTop) {
         this(length, height, top, poleTop, CELL, POLE_RADIUS);
      }

      public Shape(float length, float height, float top, float poleTop, float cell, float poleRadius) {
         this.waveSin = new float[FlagCloth.WAVES][];
         this.waveCos = new float[FlagCloth.WAVES][];
         this.poses = new float[FlagCloth.POSES][];
         // At least two cells each way; the actual cell sizes are stretched to fit exactly. A 1.6
         // by 1.0 flag with 0.25 cells gets 6 columns of 0.2667 and 4 rows of 0.25, for 35 points.
         this.columns = Math.max(2, Math.round(length / cell));
         this.rows = Math.max(2, Math.round(height / cell));
         this.points = (this.columns + 1) * (this.rows + 1);
         this.cellX = length / this.columns;
         this.cellY = height / this.rows;
         this.top = top;
         this.poleTop = poleTop;
         this.poleRadius = poleRadius;
         float diagonal = (float)Math.sqrt(this.cellX * this.cellX + this.cellY * this.cellY);
         // These counts match the loops below exactly, so the arrays are filled with no spare
         // slots.
         int bend = (this.columns - 1) * (this.rows + 1) + (this.columns + 1) * (this.rows - 1) + 2 * (this.columns - 1) * (this.rows - 1);
         int cloth = this.columns * (this.rows + 1) + (this.columns + 1) * this.rows + this.columns * this.rows;
         this.first = new int[bend + cloth];
         this.second = new int[this.first.length];
         this.rest = new float[this.first.length];
         int n = 0;

         // Bending constraints span two cells; they come first, before clothStart
         for (int i = 0; i <= this.columns; i++) {
            for (int j = 0; j <= this.rows; j++) {
               if (i + 2 <= this.columns) {
                  n = this.add(n, this.index(i, j), this.index(i + 2, j), 2.0F * this.cellX);
               }

               if (j + 2 <= this.rows) {
                  n = this.add(n, this.index(i, j), this.index(i, j + 2), 2.0F * this.cellY);
               }

               if (i + 2 <= this.columns && j + 2 <= this.rows) {
                  n = this.add(n, this.index(i, j), this.index(i + 2, j + 2), 2.0F * diagonal);
                  n = this.add(n, this.index(i + 2, j), this.index(i, j + 2), 2.0F * diagonal);
               }
            }
         }

         this.clothStart = n;

         // Stretch constraints follow in the order vertical, one diagonal per cell, then
         // horizontal.
         for (int i = 0; i <= this.columns; i++) {
            for (int j = 0; j < this.rows; j++) {
               n = this.add(n, this.index(i, j), this.index(i, j + 1), this.cellY);
            }
         }

         for (int i = 0; i < this.columns; i++) {
            for (int j = 0; j < this.rows; j++) {
               // Diagonals alternate direction in a checkerboard so the mesh has no preferred
               // shear direction.
               if ((i + j) % 2 == 0) {
                  n = this.add(n, this.index(i, j), this.index(i + 1, j + 1), diagonal);
               } else {
                  n = this.add(n, this.index(i + 1, j), this.index(i, j + 1), diagonal);
               }
            }
         }

         for (int i = 0; i < this.columns; i++) {
            for (int j = 0; j <= this.rows; j++) {
               n = this.add(n, this.index(i, j), this.index(i + 1, j), this.cellX);
            }
         }

         for (int w = 0; w < FlagCloth.WAVES; w++) {
            this.waveSin[w] = new float[this.points];
            this.waveCos[w] = new float[this.points];

            for (int i = 0; i <= this.columns; i++) {
               for (int j = 0; j <= this.rows; j++) {
                  // Fixed spatial phase per point, from its distance along the flag and down from
                  // the top.
                  double phase = FlagCloth.WAVE_ALONG[w] * i * this.cellX + FlagCloth.WAVE_DOWN[w] * j * this.cellY;
                  this.waveSin[w][this.index(i, j)] = (float)Math.sin(phase);
                  this.waveCos[w][this.index(i, j)] = (float)Math.cos(phase);
               }
            }
         }
      }

      private int add(int n, int a, int b, float length) {
         this.first[n] = a;
         this.second[n] = b;
         this.rest[n] = length;
         return n + 1;
      }

      /**
       * Wind strength is clamped to [0, 1] and rounded to the nearest quarter, giving one of five
       * cached poses; 0.6 selects index 2, settled at strength 0.5.
       */
      private float[] pose(float speed) {
         int p = Math.round(Math.max(0.0F, Math.min(1.0F, speed)) * 4.0F);
         if (this.poses[p] == null) {
            this.poses[p] = FlagCloth.settled(this, p / 4.0F);
         }

         return this.poses[p];
      }

      public int columns() {
         return this.columns;
      }

      public int rows() {
         return this.rows;
      }

      public int points() {
         return this.points;
      }

      /**
       * Column x, row y, with columns stored one after another.
       */
      public int index(int x, int y) {
         return x * (this.rows + 1) + y;
      }
   }
}
