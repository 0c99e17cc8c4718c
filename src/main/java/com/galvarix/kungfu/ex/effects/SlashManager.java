/*
 * Records slash segments, draws them as a textured trail and hit-tests them against the sprites
 * particleManager supplies on each update. addSlash appends a timestamped pooled CollisionInfo to
 * activeSlashes; draw and update each copy that list into their own array under its lock and then
 * work on the copy. update marks segments older than GameConfig.durationMs inactive, turns the
 * five newest into world-space rectangles and tests each eligible sprite against them newest
 * first. A hit sets the sprite's cut motion and rotation, notifies the listener and plays a sound,
 * and inactive segments are recycled at the end of update.
 */
package com.galvarix.kungfu.ex.effects;

import android.util.FloatMath;

import com.galvarix.util.ObjectList;
import com.galvarix.collision.CircleShape;
import com.galvarix.collision.CollisionChecker;
import com.galvarix.collision.Matrix4;
import com.galvarix.collision.PolygonShape;
import com.galvarix.collision.RectShape;
import com.galvarix.collision.SegmentSolver;
import com.galvarix.collision.Transform;
import com.galvarix.collision.Vec2;
import com.galvarix.collision.Vec2Pool;
import com.galvarix.collision.Vec3;
import com.galvarix.mesh.TrailMesh;
import com.galvarix.engine.particle.MatrixStack;
import com.galvarix.engine.particle.ObjectPool;
import com.galvarix.engine.scene.Component;
import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameConfig;
import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.kungfu.game.GameWorld;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.kungfu.ex.sprite.SpriteBounds;

import java.util.Iterator;
import java.util.Random;

public final class SlashManager extends Component {
    /**
     * Trail textures; update picks one of the six at random on each pass that is not suspended.
     */
    private static int[] SLASH_FRAME_IDS = new int[] {32, 33, 34, 35, 36, 37};

    private final int maxSlashes = 32;
    private Vec3 scratchA = new Vec3();
    private Vec3 scratchB = new Vec3();
    private CircleShape circle = null;
    private Transform circleTransform = null;
    private CollisionChecker collisionChecker = null;

    public boolean stopped = false;
    public boolean suspended = false;

    private CollisionInfo[] snapshotSlashes = null;
    private Sprite[] sprites = null;
    private ParticleManager particleManager = null;
    private TrailMesh trailMesh = null;
    /**
     * Never null: setListener falls back to TrailPath.EMPTY, so calls on it need no check.
     */
    private SlashListener listener = TrailPath.EMPTY;
    /**
     * Used as the hit rectangle width, as the numerator of the trail width scale in draw, and as
     * the tip extension past the newest segment.
     */
    private float slashLength = 12.0f;
    private Transform spareTransform = null;
    private Random random = new Random();
    private RectShape[] rectShapes = null;
    private Transform transform = null;
    private ObjectList activeSlashes = null;
    private MatrixStack matrixStack = null;
    private PolygonShape polygon = null;
    private CollisionInfo[] trailSlashes = null;
    /**
     * Gates hits on sprites whose mode is not 0: a hit only acts when this exceeds 4, and the
     * starting value of 10 lets the first one through.
     */
    private float hitCooldown = 10.0f;

    private com.galvarix.util.ObjectPool slashPool = new CollisionInfoPool(this);

    public SlashManager(GameWorld gameWorld) {
        super(gameWorld);
        this.particleManager = gameWorld.targets;
        this.slashLength = 12.0f;
        // activeSlashes and both snapshot arrays are sized 64; copySlashes copies the whole list
        // into a 64-slot array.
        this.activeSlashes = new ObjectList(64);
        this.trailSlashes = new CollisionInfo[64];
        this.snapshotSlashes = new CollisionInfo[64];
        this.trailMesh = new TrailMesh();
        this.sprites = new Sprite[32];
        this.transform = new Transform();
        this.spareTransform = new Transform();
        this.circleTransform = new Transform();
        this.polygon = new PolygonShape();
        this.circle = new CircleShape();
        // Five rectangles, one for each segment in the five-newest hit window, reused on every
        // update.
        this.rectShapes = new RectShape[5];
        for (int i = 0; i < 5; i++) {
            this.rectShapes[i] = new RectShape();
        }
        Vec2[] arr = new Vec2[3];
        for (int i = 0; i < 3; i++) {
            arr[i] = Vec2Pool.createPermanent();
        }
        this.polygon.setVertices(arr);
        this.collisionChecker = new CollisionChecker();
        this.matrixStack = new MatrixStack();
        this.hitCooldown = 10.0f;
    }

    /**
     * Copies under the activeSlashes lock so that addSlash or a removal pass cannot change the
     * list mid-copy; returns how many entries were copied.
     */
    private int copySlashes(CollisionInfo[] dest) {
        synchronized (this.activeSlashes) {
            int size = this.activeSlashes.size();
            this.activeSlashes.copyTo(dest);
            return size;
        }
    }

    public static void prepare() {
    }

    // Builds the rotation that turns the rotated initial vector towards the target angle
    private boolean computeArc(Vec3 axis, float sweep, Vec3 initial, float target, double[] out) {
        // Rotates initial by sweep about axis to get v0, adds a rotation taking v0 onto the unit
        // vector at angle target in the XY plane, and writes the combined matrix to out. asin(|v0
        // × v1|) is the angle between them when both are unit length; for example, v0 = (1,0,0)
        // and target π/2 give cross (0,0,1) and dot 0, so a π/2 turn about z. When dot < 0 the
        // axis is flipped, which turns v0 onto -v1 instead, and true is returned.
        this.matrixStack.loadIdentity();
        this.matrixStack.rotate(sweep, axis);
        Vec3 v0 = this.matrixStack.transform(initial);
        Vec3 v1 = ObjectPool.instance.obtainVector(Math.cos(target), Math.sin(target), 0.0);
        Vec3 cross = v0.cross(v1);
        double dot = v0.dot(v1);
        boolean reversed = dot < 0.0;

        double len = cross.length();
        // Near-parallel or opposite vectors give no usable axis, so only the sweep rotation is
        // written; every pooled vector is released on this path too.
        if (!(len >= 0.001)) {
            Matrix4.toDoubleArray(this.matrixStack.getMatrix(), out);
            ObjectPool.instance.releaseVector(v0);
            ObjectPool.instance.releaseVector(cross);
            ObjectPool.instance.releaseVector(v1);
            return reversed;
        }

        if (reversed) {
            Vec3.scaleInPlace(cross, -1.0);
        }
        Vec3 normalized = cross.normalized();
        double angle = (float) Math.asin(len);
        this.matrixStack.rotate(angle, normalized);
        Matrix4.toDoubleArray(this.matrixStack.getMatrix(), out);

        ObjectPool.instance.releaseVector(v1);
        ObjectPool.instance.releaseVector(normalized);
        ObjectPool.instance.releaseVector(v0);
        ObjectPool.instance.releaseVector(cross);
        return reversed;
    }

    public final void addSlash(float x, float y, float length, float velX, float velY, float heading, float angle) {
        // Ignored while stopped; the segment is filled in and added inside one locked block, so it
        // enters the list complete.
        if (!this.stopped) {
            synchronized (this.activeSlashes) {
                CollisionInfo info = (CollisionInfo) this.slashPool.obtain();
                info.x = x;
                info.y = y;
                info.velX = velX;
                info.velY = velY;
                info.heading = heading;
                info.length = length;
                info.angle = angle;
                info.active = true;
                info.timestamp = game.getElapsedNanos();
                this.activeSlashes.add(info);
            }
        }
    }

    public final void draw(Event event) {
        int count = copySlashes(this.snapshotSlashes);
        if (count != 0) {
            // Trail length starts at 10 plus every segment length. Example: three segments of
            // length 20 give totalLen 70 and widthScale 0.5 × 12 / 70 ≈ 0.086.
            float totalLen = 10.0f;
            for (int i = 0; i < count; i++) {
                totalLen += this.snapshotSlashes[i].length;
            }
            float inverseTile = 1.0f / GameTextures.defaultSize;
            float tipU = inverseTile * totalLen;
            float widthScale = 0.5f * (this.slashLength / totalLen);

            // Width and U accumulate along the list, so the trail widens from the oldest segment
            // to the newest; in the example above the widths are about 1.7, 3.4 and 5.1, and U
            // ends at 60 / defaultSize.
            if (count == 1) {
                this.trailMesh.reset();
                CollisionInfo info = this.snapshotSlashes[0];
                float wedgeLen = info.length;
                float la = widthScale * wedgeLen;
                float lb = inverseTile * wedgeLen;
                this.trailMesh.addWedge(info.x, info.y, info.angle, la, wedgeLen, lb);
            } else {
                this.trailMesh.reset();
                CollisionInfo info = this.snapshotSlashes[0];
                float wedgeLen = info.length;
                float la = widthScale * wedgeLen;
                float lb = inverseTile * wedgeLen;
                this.trailMesh.addWedge(info.x, info.y, info.angle, la, wedgeLen, lb);
                float prevWidth = la;
                float prevU = lb;
                for (int i = 1; i < count; i++) {
                    CollisionInfo seg = this.snapshotSlashes[i];
                    prevWidth += seg.length * widthScale;
                    prevU += seg.length * inverseTile;
                    this.trailMesh.addSegment(seg.x, seg.y, seg.angle, prevWidth, prevU);
                }
            }

            // The tip sits slashLength (12) past the newest segment along (-sin a, cos a), with U
            // set to totalLen / defaultSize so the texture runs to the end.
            CollisionInfo last = this.snapshotSlashes[count - 1];
            float lastAngle = last.angle;
            float dx = -FloatMath.sin(lastAngle);
            float dy = FloatMath.cos(lastAngle);
            this.trailMesh.addTip(last.x + dx * this.slashLength, last.y + dy * this.slashLength, tipU);
            this.trailMesh.upload();
            this.trailMesh.draw(event);
        }
    }

    public final void setListener(SlashListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = TrailPath.EMPTY;
        }
    }

    public final void update(GameWorld gameWorld) {
        float crackRate;
        float speedScale;
        int count = copySlashes(this.trailSlashes);
        // -1 means nothing expired; otherwise it ends as the highest expired index, and every
        // entry up to it is dropped from the snapshot below.
        int expiredCount = -1;
        long now = gameWorld.getElapsedNanos();

        // Mark slashes older than the configured lifetime as inactive
        for (int y = 0; y < count; y++) {
            CollisionInfo info = this.trailSlashes[y];
            long delta = now - info.timestamp;
            long lifetime = GameConfig.durationMs;
            if (delta > lifetime) {
                info.active = false;
                expiredCount = y;
            }
        }

        // Bounds are marked dirty so that a sprite's first bounding-box test in this update
        // recomputes them from its current pose.
        int particleCount = this.particleManager.addParticles(this.sprites);
        Sprite[] spriteArray = this.sprites;
        for (int i = 0; i < particleCount; i++) {
            spriteArray[i].bounds.dirty = true;
        }

        // While suspended no hit tests run, but the expiry marking above and the recycling below
        // still happen.
        if (!this.suspended) {
            // Shifts the unexpired tail to the front. Example: six segments with index 2 as the
            // last expired give shift 3, so indices 3 to 5 move to 0 to 2 and count becomes 3;
            // with none expired, the copy moves count entries onto themselves.
            int shift = count - expiredCount - 1;
            System.arraycopy(this.trailSlashes, expiredCount + 1, this.trailSlashes, 0, shift);
            count = count - expiredCount - 1;
            int end = count;
            if (end != 0) {
                // Only the five newest slashes take part in hit tests
                int start = end - 5;
                // Loops run from end - 1 down to start + 1: end 8 gives start 3 and indices 7 to
                // 4, while end 3 gives start -2, clamped to -1, and indices 2 to 0.
                if (start < -1) {
                    start = -1;
                }

                int rectIdx = 0;
                for (int i = end - 1; i > start; i--) {
                    CollisionInfo info = this.trailSlashes[i];
                    RectShape rect = this.rectShapes[rectIdx];
                    info.bounds = null;
                    // Each rectangle is slashLength wide and as long as the segment, and is moved
                    // into world space by rotating by its angle and translating to its position.
                    // The transform is reset to identity afterwards, so later tests pair the
                    // world-space rectangle with an identity transform.
                    rect.setSize(this.slashLength, info.length);
                    rect.buildVerticesFromBase();

                    this.transform.setIdentity();
                    this.transform.rotate(info.angle);
                    this.transform.translate(info.x, info.y);

                    Vec2[] verts = rect.getVertices();
                    int vertCount = verts.length;
                    for (int j = 0; j < vertCount; j++) {
                        this.transform.transformPointInPlace(verts[j]);
                    }
                    Vec2 center = rect.getCenter();
                    this.transform.transformPointInPlace(center);
                    this.transform.setIdentity();
                    rect.computeBounds();
                    info.bounds = rect;
                    rectIdx++;
                }

                // Rechecking suspended stops further tests as soon as it is set, even partway
                // through the sprites.
                for (int i = 0; i < particleCount && !this.suspended; i++) {
                    Sprite sprite = spriteArray[i];
                    boolean skip;
                    // Sprites the listener excludes are skipped. Otherwise a visible, drawable
                    // sprite without a custom matrix and with at least two buffers is tested, and
                    // any other sprite is skipped only when its frame is not disabled and its
                    // count is 0 or less.
                    if (this.listener.isSkipped(sprite)) {
                        skip = true;
                    } else if (sprite.visible && !sprite.customMatrix && sprite.drawable && sprite.frame.buffers.length >= 2) {
                        skip = false;
                    } else if (!sprite.frame.disabled && sprite.frame.count <= 0) {
                        skip = true;
                    } else {
                        skip = false;
                    }

                    if (!skip) {
                        int slashIdx = count - 1;
                        CollisionInfo[] slashList = this.trailSlashes;

                        // Segments are tried newest first; every branch that handles a detected
                        // hit breaks out, so a sprite is struck at most once per update.
                        while (slashIdx > start && !this.suspended) {
                            CollisionInfo info = this.trailSlashes[slashIdx];
                            boolean hit = false;

                            // Round sprites get a circle test that counts as a hit on its own
                            if (sprite.frame.circular) {
                                RectShape bounds = info.bounds;
                                float sx = sprite.getX();
                                float sy = sprite.getY();
                                float r = sprite.frame.hitRadius;
                                // A cheap box check between the rectangle and the circle's
                                // bounding square comes before the exact circle-rectangle test.
                                if (bounds.minX < sx + r &&
                                    bounds.maxX > sx - r &&
                                    bounds.maxY > sy - r &&
                                    bounds.minY < sy + r) {
                                    this.circle.setCenter(sx, sy);
                                    this.circle.setRadius(r);
                                    this.circleTransform.setIdentity();
                                    hit = this.collisionChecker.intersects(this.circle, this.circleTransform, bounds, this.transform);
                                }
                            }

                            // Sprites that are not circular, or whose circle test missed, fall
                            // back to a box overlap check and then sprite.collide; edges that only
                            // touch count as no overlap.
                            if (!hit) {
                                if (sprite.bounds.dirty) {
                                    sprite.computeBounds(this.matrixStack, this.scratchA, this.scratchB);
                                }
                                SpriteBounds sb = sprite.bounds;
                                RectShape rect = info.bounds;
                                boolean noOverlapX = rect.minX >= sb.maxX || sb.minX >= rect.maxX;
                                if (noOverlapX || rect.maxY <= sb.minY || sb.maxY <= rect.minY) {
                                    hit = false;
                                } else {
                                    hit = true;
                                }

                                if (!hit || !sprite.collide(this.collisionChecker, this.spareTransform, info, this.transform)) {
                                    slashIdx--;
                                    continue;
                                }
                            }

                            float deltaTime = gameWorld.getSpeed();
                            if (sprite.mode == 0) {
                                if (sprite.mode == 0) {
                                    sprite.customMatrix = true;
                                    sprite.delay = 5.0f;
                                    sprite.cutAngle = info.angle;
                                    // sin(a + π/2) = cos a and cos(a + π/2) = -sin a. Example a =
                                    // 0: up becomes (0, -1.2, 1), normalised to about (0, -0.768,
                                    // 0.640).
                                    float sinA = (float)Math.sin(1.5707963267948966 + info.angle);
                                    float cosA = (float)Math.cos(1.5707963267948966 + info.angle);
                                    Vec3 up = sprite.upVector;
                                    up.x = cosA;
                                    up.y = sinA;
                                    Vec3.scaleInPlace(up, -1.2000000476837158);
                                    sprite.upVector.z = 1.0;
                                    Vec3.normalizeInPlace(sprite.upVector);

                                    float angVel = 0.25f * sprite.angularVelocity;
                                    // The same angular velocity with offsets -3.5 and 3.5 gives
                                    // the rates for the two axes. Both angles restart at 0.
                                    crackRate = SegmentSolver.computeContactOffset(sprite.rotationAxis, angVel, sprite.upVector, -3.5f, sprite.axisB);
                                    sprite.angleB = 0.0f;
                                    sprite.angleRateB = crackRate;
                                    float v2 = SegmentSolver.computeContactOffset(sprite.rotationAxis, angVel, sprite.upVector, 3.5f, sprite.axisA);
                                    sprite.angleA = 0.0f;
                                    sprite.angleRateA = v2;

                                    // speedScale lies in [3, 5), and (sinA, -cosA) equals (cos a,
                                    // sin a), so the sprite is pushed along the segment's angle; a
                                    // = 0 gives velocity (speedScale, 0).
                                    speedScale = (3.0f + 2.0f * this.random.nextFloat());
                                    float vx = sinA * speedScale;
                                    float vy = -cosA * speedScale;
                                    sprite.velocityX = vx;
                                    sprite.velocityY = vy;
                                    sprite.offsetX = vx * 1.0f;
                                    sprite.offsetY = 1.0f * vy;

                                    // computeArc writes the rotation into matrixDouble before
                                    // copyMatrix is called, and reversed records whether it
                                    // aligned the normal with the opposite direction.
                                    boolean rev = this.computeArc(sprite.rotationAxis, sprite.rotation, sprite.frame.normal, sprite.cutAngle, sprite.matrixDouble);
                                    sprite.copyMatrix();
                                    sprite.reversed = rev;
                                    sprite.integrating = true;
                                    this.listener.onHit(sprite, info);
                                    game.soundPlayer.play(sprite.frame.soundId);
                                    break;
                                } else {
                                    this.listener.onHit(sprite, info);
                                    break;
                                }
                            } else {
                                int state = gameWorld.getState();
                                // The cooldown advances only when a hit is blocked, not on every
                                // update, and all sprites share it. With speed 1: an acting hit
                                // resets it to 0, the next blocked hits raise it to 1, 2, 3, 4 and
                                // 5, and the hit after that acts.
                                if (this.hitCooldown > 4.0f) {
                                    this.hitCooldown = 0.0f;
                                    // In state 2 the sprite gets the same launch setup, is
                                    // switched to mode 0, then hidden and passed to
                                    // inputController.touchGlow.
                                    if (state == 2) {
                                        // Same setup as the mode-0 branch, except that delay is
                                        // left unchanged.
                                        sprite.customMatrix = true;
                                        sprite.cutAngle = info.angle;
                                        float sinA = (float)Math.sin(1.5707963267948966 + info.angle);
                                        float cosA = (float)Math.cos(1.5707963267948966 + info.angle);
                                        Vec3 up = sprite.upVector;
                                        up.x = cosA;
                                        up.y = sinA;
                                        Vec3.scaleInPlace(up, -1.2000000476837158);
                                        sprite.upVector.z = 1.0;
                                        Vec3.normalizeInPlace(sprite.upVector);

                                        float angVel = 0.25f * sprite.angularVelocity;
                                        crackRate = SegmentSolver.computeContactOffset(sprite.rotationAxis, angVel, sprite.upVector, -3.5f, sprite.axisB);
                                        sprite.angleB = 0.0f;
                                        sprite.angleRateB = crackRate;
                                        float v3 = SegmentSolver.computeContactOffset(sprite.rotationAxis, angVel, sprite.upVector, 3.5f, sprite.axisA);
                                        sprite.angleA = 0.0f;
                                        sprite.angleRateA = v3;

                                        speedScale = (3.0f + 2.0f * this.random.nextFloat());
                                        float vx = sinA * speedScale;
                                        float vy = -cosA * speedScale;
                                        sprite.velocityX = vx;
                                        sprite.velocityY = vy;
                                        sprite.offsetX = vx * 1.0f;
                                        sprite.offsetY = 1.0f * vy;

                                        boolean rev = this.computeArc(sprite.rotationAxis, sprite.rotation, sprite.frame.normal, sprite.cutAngle, sprite.matrixDouble);
                                        sprite.copyMatrix();
                                        sprite.reversed = rev;
                                        sprite.integrating = true;

                                        sprite.mode = 0;
                                        this.listener.onHit(sprite, info);
                                        game.soundPlayer.play(sprite.frame.soundId);
                                        sprite.visible = false;
                                        game.hitEffects.touchGlow(sprite);
                                        break;
                                    } else {
                                        // In other states the sprite keeps its motion; only the
                                        // listener and the sound react.
                                        this.listener.onHit(sprite, info);
                                        game.soundPlayer.play(sprite.frame.soundId);
                                        break;
                                    }
                                } else {
                                    this.hitCooldown = deltaTime + this.hitCooldown;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            int total = SLASH_FRAME_IDS.length;
            int rand = this.random.nextInt(total);
            this.trailMesh.setTexture(SLASH_FRAME_IDS[rand]);
        }

        // Removes and recycles every segment marked inactive, including those expired earlier in
        // this same call.
        synchronized (this.activeSlashes) {
            Iterator it = this.activeSlashes.iterator();
            while (it.hasNext()) {
                CollisionInfo info = (CollisionInfo) it.next();
                if (!info.active) {
                    it.remove();
                    info.recycle();
                }
            }
        }

        // Called on every update, suspended or not, after the slashes are recycled.
        this.listener.onUpdate(gameWorld);
    }

    public final void clear() {
        // Unlike update, this removes and recycles every segment at once, regardless of age.
        synchronized (this.activeSlashes) {
            Iterator it = this.activeSlashes.iterator();
            while (it.hasNext()) {
                CollisionInfo info = (CollisionInfo) it.next();
                info.active = false;
                it.remove();
                info.recycle();
            }
        }
    }
}
