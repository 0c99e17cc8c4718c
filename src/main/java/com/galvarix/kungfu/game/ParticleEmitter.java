/*
 * Spawns pooled sprite particles in timed volleys. Each emit method fills a shared buffer with
 * particles, then picks a layout pattern that aims each particle at a target point from one of
 * four anchors and gives it a start delay. The batch then moves into the active list. Targets lie
 * within the band that layoutAnchors computes; the constructor runs it, and each anchor's reach
 * decides which anchors can serve a target. tick counts delays down, hands each due particle to
 * the sink and returns it to the pool that obtainParticle draws from.
 */
package com.galvarix.kungfu.game;

import android.util.FloatMath;

import com.galvarix.kungfu.ex.effects.ParticleManager;
import com.galvarix.kungfu.ex.sprite.AnimationData;
import com.galvarix.util.ObjectList;
import com.galvarix.engine.scene.Component;

import java.util.Iterator;
import java.util.Random;

//Particle Emitter
public final class ParticleEmitter extends Component {
	
	/**
	 * Order matters here: leftEdge must be set before startY, and leftLimit and rightLimit before
	 * layoutAnchors, which clips each anchor's reach to them. The four launch anchors sit 60 units
	 * below leftEdge, which is used as a height.
	 */
	public ParticleEmitter (GameWorld world) {
		super(world);
		this.game = world;
		sink = world.targets;
		// Overrides the field's initial -0.85, so launches use -0.8 until setGravity changes it.
		gravity = -0.8f;
		spawnY = -60;
		leftEdge = -GameConfig.viewHeight/2;
		rightEdge = GameConfig.viewHeight/2;
		startY = leftEdge + spawnY;
		anchors = new Anchor[] {
			new Anchor(this, -150, startY),
			new Anchor(this, -50, startY),
			new Anchor(this, 50, startY),
			new Anchor(this, 150, startY),
		};
		// The two ground anchors sit 40% of the view height below centre, 60 units outside each
		// side of the view.
		float groundY = 0.4f * -GameConfig.viewHeight;
		float groundSpread = (float)(60 + GameConfig.viewWidth/2);
		groundAnchors = new Anchor[] {
			new Anchor(this, -groundSpread, groundY),
			new Anchor(this, groundSpread, groundY),	
		};
		rightLimit = GameConfig.viewWidth/2 - 40;
		leftLimit = -rightLimit;
		// Targets lie between 150 and 20 units below rightEdge (half the view height), and each
		// anchor reaches up to 200 units sideways before scaling.
		layoutAnchors(-0.8f, rightEdge - 150, rightEdge - 20, 200, (float)GameConfig.viewWidth/4);	
		active = new ObjectList(64);
		pool = new ObjectList(64);
		buffer = new ObjectList(32);
	}
	
	//public fields
	public float minX, maxX, minY, maxY,
	spanX, spanY;
	
	/**
	 * topY and baseY bound target heights. leftEdge and rightEdge are minus and plus half the view
	 * height. leftLimit and rightLimit keep anchor reach 40 units inside the view's sides.
	 */
	public float topY, baseY,
	leftEdge, rightEdge,
	leftLimit, rightLimit;

	/**
	 * topY - baseY; each target y is drawn from [baseY, baseY + spanHeight).
	 */
	public float spanHeight;
	
	/**
	 * Affects only launches made afterwards, since each launch copies the current gravity into the
	 * particle.
	 */
	public final void setGravity(float gravity) {
		this.gravity = gravity;	
	}
	protected int mode = 0, activeCount = 0;

	/**
	 * The queue stage sets these two; nothing in the emitter reads them.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}
	public final void setActiveCount(int activeCount) {
		this.activeCount = activeCount;
	}
	// Computes the horizontal range each anchor can cover and the overall spawn area.
	public final void layoutAnchors (float parGravity, float baseY, 
									 float apexY, float spread, float halfSpread) {

		// minLeft and maxRight start at the opposite view edges, so the first anchor's reach
		// replaces them; the loop then widens them to the union of all anchors' reach.
		int anchors = this.anchors.length;
		float minLeft = GameConfig.viewWidth/2, 
			maxRight = -minLeft;			
		for (int i = 0; i < anchors; i++) {
			Anchor a = this.anchors[i];
			float left = a.x - spread,
				right = a.x + spread;
			// Clip the raw reach, anchor x plus or minus spread, to the limits inside the view.
			if (left < leftLimit) {
				left = leftLimit;
			} if (right > rightLimit) {
				right = rightLimit;
			}	
			// packetTime is the rise time from the anchor to apexY, and remTime is the fall time
			// from apexY down to leftEdge, each sqrt(2·|g|·distance)/|g|. The reach is scaled by
			// the share of flight spent rising. With g = -0.8, a rise of 160 and a fall of 490
			// give 20 and 35, so an anchor at x = -150 with left = -350 gets minX = -150 -
			// 200·20/55 ≈ -222.7.
			float packetTime = (Math.abs(
				FloatMath.sqrt(Math.abs(2 * parGravity * (apexY - a.y)))/parGravity)),
				remDist = (apexY - leftEdge),
				remTime = (Math.abs(FloatMath.sqrt(Math.abs(2 * parGravity * remDist))/
				parGravity)),
			totalTime = remTime + packetTime;
			a.minX = (left - a.x) / totalTime * packetTime + a.x;
			a.maxX = (right - a.x) / totalTime * packetTime + a.x;

			// Every launch anchor gets the same bounce and peak heights.
			a.bounce = baseY;
			a.peakY = apexY;

			if (a.minX < minLeft) {
				minLeft = a.minX;
			} if (a.maxX > maxRight) {
				maxRight = a.maxX;
			}
		}
		// Ground anchors get a fixed reach of plus or minus halfSpread rather than one scaled by
		// flight time.
		for (int i = 0; i < groundAnchors.length; i++) {
			Anchor a = this.groundAnchors[i];
			a.minX = -halfSpread;
			a.maxX = halfSpread;
			a.bounce = baseY;
			a.peakY = apexY;
		}
		this.minX = minLeft; this.maxX = maxRight;
		this.topY = apexY; this.baseY = baseY;
		this.spanX = this.maxX - this.minX;
		this.spanHeight = this.topY - this.baseY;
		// minY and maxY reuse halfSpread, so spanY is twice it.
		this.minY = -halfSpread; this.maxY = halfSpread;
		this.spanY = this.maxY - this.minY;
	}
	public final ObjectList getActive() {
		return this.active;
	}
	/**
	 * Only hides particles; tick decides when they leave the active list.
	 */
	public final void deactivateAll() {	
		synchronized (active) {
		for (Iterator p = active.iterator(); p.hasNext();) {
				SpriteState s = (SpriteState) p.next();
				s.visible = false;
			}
		}
	}
	/**
	 * Fills the shared buffer with fresh particles whose frames come from the first ten entries of
	 * GameConfig.identityOrder, without targets or launches, and returns that buffer. Passing it
	 * to flush randomizes directions and moves the batch into the active list. Calling again
	 * before flush appends to the same buffer.
	 */
	public final ObjectList buildBatch (int particles) {
		for (int i = 0; i < particles; i++) {
			SpriteState s = obtainParticle();
			int r = random.nextInt(10);
			s.frame = GameConfig.identityOrder[r];
			s.flipped = false;
			buffer.add(s);
		}
		return buffer;
	}
	/**
	 * Each particle gets a new unit direction before joining the active list. The buffer is
	 * cleared afterwards so the same list can be refilled for the next batch. The lock is taken
	 * per particle, so tick can run between additions.
	 */
	private void flushBuffer (ObjectList buffer) {		
		for (int i = 0, n = buffer.size(); i < n; i++) {
			SpriteState s = (SpriteState) buffer.get(i);
			randomizeDirection(s);
			synchronized (active) {
				active.add(s);
			}
		}
		buffer.clear();
	}
	/**
	 * Nudges the direction by up to 1 per axis, negates one random axis and divides by the
	 * magnitude, leaving a unit vector. A pooled particle starts from its previous direction,
	 * since obtainParticle does not reset vertices.
	 */
	private void randomizeDirection (SpriteState target) {
		//jitter the direction vector, then normalize it
		target.vertices[0] = target.vertices[0] + 1*random.nextFloat();
		target.vertices[1] = target.vertices[1] + 1*random.nextFloat();
		target.vertices[2] = target.vertices[2] + 1*random.nextFloat();
		// Magnitude is taken before the flip; negating an axis does not change it.
		double mag = Math.sqrt(Math.pow(target.vertices[0], 2) + 
							   Math.pow(target.vertices[1], 2) + 
							   Math.pow(target.vertices[2], 2));
		// A near-zero vector would blow up the division, so it is replaced by a unit vector along
		// a random axis.
		if (mag < 0.001) {	
			int rand = random.nextInt(3);
			target.vertices[rand] = 1;
			for (int i = 0; i < 3; i++) {
				if (i != rand) {
					target.vertices[i] = 0;
				}
			}
			mag = 1;
		}
		//flip one random axis
		int axis = random.nextInt(3);
		target.vertices[axis] = -target.vertices[axis];
		
		//vector normalization
		target.vertices[0] = (float) (target.vertices[0] / mag);
		target.vertices[1] = (float) (target.vertices[1] / mag);	
		target.vertices[2] = (float) (target.vertices[2] / mag);
	}
	public final void flush (ObjectList particles) {
		flushBuffer(particles);
	}
	/**
	 * Each particle gets a random first-group frame. The whole batch then uses one of three
	 * layouts, which set both targets and delays.
	 */
	public final void emitSingle (int particles) {
		for (int i = 0; i < particles; i++) {
			SpriteState s = obtainParticle();
			int r = random.nextInt(AnimationData.groupOne.length);
			s.frame = AnimationData.groupOne[r];
			s.flipped = false;
			this.buffer.add(s);
		}
		switch (random.nextInt(3)) {
		case 0: {
			this.spawnLine(this.buffer, 0, particles, 4);
		} break; case 1: {
			this.spawnStaggered(this.buffer, 0, particles, 8, 65);
		} break; case 2: {
			this.spawnSine(this.buffer, 0, particles, 80);
		} break;
		}	
		flushBuffer(this.buffer);
	}
	public final void emitMixed (int particles) {
		// Half the batch, rounded up, shares one random first-group frame, and the rest get frames
		// 0 to 9; for 5 particles that is 3 and 2.
		int group1 = (int) Math.ceil((float)particles/2);
		if (group1 > particles) {
			group1 = particles;
		}
		int selector = random.nextInt(AnimationData.groupOne.length),
			f = AnimationData.groupOne[selector];
		for (int i = 0; i < group1; i++) {
			SpriteState s = obtainParticle();
			s.frame = f;
			this.buffer.add(s);
		}
		for (int i = group1; i < particles; i++) {
			SpriteState s = obtainParticle();
			s.frame = random.nextInt(10);
			this.buffer.add(s);
		}
		// Half the time the batch is cut into runs of 1 to 4 particles, each laid out by a random
		// pattern. Otherwise one pattern covers the whole batch, zigzag or line with even odds.
		if (random.nextFloat() >= 0.5f) {
			float rand = 0; int offset = 0;
			while (offset < particles) {
				int cap = random.nextInt(4) + 1;
				if (offset + cap > particles) {
					cap = particles - offset;
				}
				int select = random.nextInt(4);
				switch (select) {
				case 0: {
					this.spawnLine(this.buffer, offset, cap, 3);
				} break; case 1: {
					this.spawnZigzag(this.buffer, offset, cap, 65);
				} break; case 2: {
					this.spawnWave(this.buffer, offset, cap, 90);
				} break; case 3: {
					this.spawnChain(this.buffer, offset, cap, 8.5f);
				} break;
				}
				// The addition must follow the pattern call, which overwrites delay. For 5
				// particles cut into runs of 3 and 2, each delay in the second run gets +9.
				if (rand > 0) { // delay each later group
					for (int i = 0; i < cap; i++) {
						SpriteState s = (SpriteState) this.buffer.get(offset + i);
						s.delay = s.delay + rand;
					}
				}
				offset += cap; rand += 9;
			}
		} else if (random.nextFloat() <= 0.5f) {
			this.spawnZigzag(this.buffer, 0, particles, 65);
		} else {
			this.spawnLine(this.buffer, 0, particles, 3);
		}
		this.flushBuffer(this.buffer);
	}
	public final void emitCombo (int particles) {
		// Same frame split as emitMixed, but the batch is always cut into runs of 1 to 3 particles
		// using line, staggered or sine layouts.
		int group1 = (int) Math.ceil((float)particles/2);
		if (group1 > particles) {
			group1 = particles;
		}
		int selector = random.nextInt(AnimationData.groupOne.length),
			f = AnimationData.groupOne[selector];
		for (int i = 0; i < group1; i++) {
			SpriteState s = obtainParticle();
			s.frame = f;
			this.buffer.add(s);
		}
		for (int i = group1; i < particles; i++) {
			SpriteState s = obtainParticle();
			s.frame = random.nextInt(10);
			this.buffer.add(s);
		}
		float rand = 0; int offset = 0;
		while (offset < particles) {
			int cap = random.nextInt(3) + 1;
			if (offset + cap > particles) {
				cap = particles - offset;
			}
			int select = random.nextInt(3);
			switch (select) {
			case 0: {
				this.spawnLine(this.buffer, offset, cap, 3);
			} break; case 1: {
				this.spawnStaggered(this.buffer, offset, cap, 7, 65);
			} break; case 2: {
				this.spawnSine(this.buffer, offset, cap, 90);
			} break;
			}
			if (rand > 0) {
				for (int i = 0; i < cap; i++) {
					SpriteState s = (SpriteState) this.buffer.get(offset + i);
					s.delay = s.delay + rand;
				}
			}
			// Runs start 0, 9, 18 and so on units apart, added after each layout call since the
			// layout sets delay.
			offset += cap; rand += 9;
		}
		this.flushBuffer(this.buffer);
	}
	/**
	 * Random first-group frames, then one of four layouts over the whole batch, with a wider wave
	 * step than emitMixed uses.
	 */
	public final void emitWave(int particles) {
		for (int i = 0; i < particles; i++) {
			SpriteState s = obtainParticle();
			int e = random.nextInt(AnimationData.groupOne.length);
			s.frame = AnimationData.groupOne[e];
			s.flipped= false;
			this.buffer.add(s);
		}
		switch (random.nextInt(4)) {
		case 0: {
			this.spawnLine(this.buffer, 0, particles, 3);
		} break; case 1: {
			this.spawnZigzag(this.buffer, 0, particles, 65);
		} break; case 2: {
			this.spawnWave(this.buffer, 0, particles, 120);	
		} break; case 3: {
			this.spawnChain(this.buffer, 0, particles, (float) 8.5);
		} break;
		}
		this.flushBuffer(this.buffer);
	}
	/**
	 * Frames come from the third group. The line, zigzag and wave layouts use larger spacing than
	 * in emitWave.
	 */
	public final void emitChain(int particles) {
		for (int i = 0; i < particles; i++) {
			SpriteState s = obtainParticle();
			int e = random.nextInt(AnimationData.groupThree.length);
			s.frame = AnimationData.groupThree[e];
			s.flipped = false;
			this.buffer.add(s);
		}
		int select = random.nextInt(4);
		switch (select) {
		case 0: {
			this.spawnLine(this.buffer, 0, particles, 5);
		} break; case 1: {
			this.spawnZigzag(this.buffer, 0, particles, 120);
		} break; case 2: {
			this.spawnWave(this.buffer, 0, particles, 150);
		} break; case 3: {
			this.spawnChain(this.buffer, 0, particles, 8.5f);
		} break;
		}
		this.flushBuffer(this.buffer);
	}
	/**
	 * Builds particles with frame 10, aimed straight along plus or minus z and marked flipped so
	 * tick plays an extra sound when each fires. Half as many first-group particles with random
	 * directions are slipped in at random positions. For 4 particles that is 2 extra, 6 in all.
	 */
	public final void emitCluster(int particles) {
		int extra = particles/2,
			total = particles + extra;
		for (int i = 0; i < particles; i++) {
			SpriteState s = obtainParticle();
			s.frame = 10;
			s.flipped = true;
			this.buffer.add(s);
			s.vertices[0] = 0; s.vertices[1] = 0;
			s.vertices[2] = random.nextFloat() > 0.5f ? 1f : -1f;
		}
		for (int i = 0; i < extra; i++) {
			SpriteState s = obtainParticle();
			int r = random.nextInt(AnimationData.groupOne.length);
			s.frame = AnimationData.groupOne[r];
			s.flipped = false;
			// random.nextInt(1) is 0, so the first extra particle goes to the front of an empty
			// buffer.
			int pos = this.buffer.size() > 0 ? random.nextInt(this.buffer.size()) : random.nextInt(1);
			randomizeDirection(s);
			this.buffer.insertAt(pos, s);
		}
		int first, second;
		// Batches of more than five are split in half, each half laid out by its own pattern;
		// smaller ones use a single pattern, with first at 0. With 6 in all, particles 0 to 2 and
		// 3 to 5 form the two halves.
		if (total > 5) {
			first = total / 2;
			switch (random.nextInt(3)) {
			case 0: {
				this.spawnZigzag(this.buffer, 0, first, 100);
			} break; case 1: {
				this.spawnChain(this.buffer, 0, first, 10);
			} break; case 2: {
				this.spawnWave(this.buffer, 0, first, 110);
			} break;
			}
			second = total - first;
		} else {
			second = total;
			first = 0;
		}
		switch (random.nextInt(3)) {
		case 0: {
			this.spawnZigzag(this.buffer, first, second, 80);
		} break; case 1: {
			this.spawnChain(this.buffer, first, second, 9);
		} break; case 2: {
			this.spawnWave(this.buffer, first, second, 120);
		} break;
		}
		// Only the first particle of the second group gets the extra 8. This is added after the
		// spawn call, which overwrites delay.
		if (first > 0 && second > 0) {
			// delay the start of the second group
			SpriteState s = (SpriteState) this.buffer.get(first);
			s.delay = 8 + s.delay;
		}
		// move the batch as is, keeping the directions set above
		for (int i = 0, n = this.buffer.size(); i < n; i++) {
			SpriteState s = (SpriteState) this.buffer.get(i);
			synchronized (active) {
				active.add(s);
			}
		}
		this.buffer.clear();
	}
	/**
	 * Walks targets rightward from a random start, 50 to 80 units apart, each at a random height
	 * in the band; past maxX the x wraps by spanX back toward minX. Delays start at 0 and grow by
	 * a random amount below rotation per packet.
	 */
	public final void spawnLine (ObjectList particles, int start, int particles2, float rotation) {
		float startX = minX + random.nextFloat() * spanX,
			angle = 0;
		for (int i = 0; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			launchFromRandomAnchor(packet, startX, baseY + random.nextFloat() * spanHeight);
			packet.delay = angle;			
			startX += 50 + 30 * random.nextFloat();
			if (startX > maxX) {
				startX = startX - maxX + minX;
			}
			angle += random.nextFloat() * rotation;			
		}
	}
	/**
	 * Steps x by size, flipping the step's sign before a step would cross minX or maxX, so targets
	 * bounce between the band's ends. Each target is then shifted by up to 60 left and 40 down and
	 * gets a random delay below 4.5. Half the packets use the farthest anchor.
	 */
	private void spawnWave (ObjectList particles, int start, int particles2, float size) {
		float startX = minX + random.nextFloat() * spanX,
			index = size;
		for (int i = 0; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			if (index <= 0) {
				if ((startX + index) < minX) {
					index = -index;
				}
			} else  {
				if (startX + index > maxX) {
					index = -index;
				}
			}
			startX += index;
			float	startY = baseY + random.nextFloat() * spanHeight;
			if (random.nextFloat() >= 0.5f) {
				this.launchFromFarthestAnchor(packet, startX + 60 *
				(random.nextFloat() - 1f)
				, startY + 40 *(random.nextFloat() - 1f));
			} else {
				this.launchFromRandomAnchor(packet, startX + 60 *
				(random.nextFloat() - 1f)
				, startY + 40 *(random.nextFloat() - 1f));
			}
			packet.delay = 4.5f * random.nextFloat();		
		}
	}
	/**
	 * Launches the head at one random point, from the farthest anchor with probability 1 - factor.
	 * The rest fire from the head's anchor at points up to 15 left of and 20 below it, with delays
	 * size, 2·size and so on after the head's 0. The list must hold an element at start.
	 */
	public final void spawnSpread (ObjectList particles, 
		int start, int particles2, float size, float factor) {
		float startX = minX + random.nextFloat() * spanX,
			startY = baseY + random.nextFloat() * spanHeight,
			angle = size;
		SpriteState head = (SpriteState) particles.get(start);
		if (random.nextFloat() >= factor) {
			this.launchFromFarthestAnchor(head, startX, startY);
		} else {		
			this.launchFromRandomAnchor(head, startX, startY);
		}
		head.delay = 0;
		for (int i = 1; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);		
			launchFromAnchor(head.layer, packet
				, startX + (random.nextFloat() - 1f) * 15
				, startY + (random.nextFloat() - 1f) * 20);
			packet.delay = angle;			
			angle += size;
		}
	}
	/**
	 * Like spawnWave, but the first step's direction is random, only 30% of packets use the
	 * farthest anchor, the downward shift is at most 15, and delays rise by 7 per packet from 0.
	 */
	private void spawnZigzag (ObjectList particles, int start, int particles2, float size) {
		float startX = minX + random.nextFloat() * spanX,
			index = random.nextFloat() >= 0.5f ? -size : size,
			angle = 0;
		for (int i = 0; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			if (index <= 0) {
				if ((startX + index) < minX) {
					index = -index;
				}
			} else  {
				if (startX + index > maxX) {
					index = -index;
				}
			}
			startX += index;
			float	startY = baseY + random.nextFloat() * spanHeight;
			if (random.nextFloat() >= 0.7f) {
				this.launchFromFarthestAnchor(packet, startX + 60 *
							(random.nextFloat() - 1f), startY + 15
							*(random.nextFloat() - 1f));
			} else {
				this.launchFromRandomAnchor(packet, startX + 60 *
							(random.nextFloat() - 1f), startY + 15
							*(random.nextFloat() - 1f));
			}
			packet.delay = angle;			
			angle += 7f;				
		}
	}
	/**
	 * Same clustering as spawnSpread with factor fixed at 0.25, so the head uses the farthest
	 * anchor about three times in four. The list must hold an element at start.
	 */
	private void spawnChain (ObjectList particles, 
			int start, int particles2, float size) {
		float startX = minX + random.nextFloat() * spanX,
			startY = baseY + random.nextFloat() * spanHeight;
		SpriteState head = (SpriteState) particles.get(start);
		if (random.nextFloat() >= 0.25f) {
			this.launchFromFarthestAnchor(head, startX, startY);
		} else {		
			this.launchFromRandomAnchor(head, startX, startY);
		}
		head.delay = 0;
		float angle = size;
		for (int i = 1; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			launchFromAnchor(head.layer, packet
					, startX + (random.nextFloat() - 1f) * 15
					, startY + (random.nextFloat() - 1f) * 20);
			packet.delay = angle;
			angle += size;
		}
	}
	/**
	 * Bouncing walk like spawnWave, with a smaller horizontal shift of up to 20 and the farthest
	 * anchor used 40% of the time.
	 */
	public final void spawnSine(ObjectList particles, 
			int start, int particles2, float size) {
		float startX = minX + random.nextFloat() * spanX,
			index = size;
		for (int i = 0; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			if (index <= 0) {
				if ((startX + index) < minX) {
					index = -index;
				}
			} else  {
				if (startX + index > maxX) {
					index = -index;
				}
			}
			startX += index;
			float	startY = baseY + random.nextFloat() * spanHeight;
			if (random.nextFloat() >= 0.6f) {
				this.launchFromFarthestAnchor(packet, startX + 20 *
				(random.nextFloat() - 1f)
				, startY + 40 *(random.nextFloat() - 1f));
			} else {
				this.launchFromRandomAnchor(packet, startX + 20 *
				(random.nextFloat() - 1f)
				, startY + 40 *(random.nextFloat() - 1f));
			}
			packet.delay = 4.5f * random.nextFloat();		
		}
	}
	/**
	 * Bouncing walk stepping by spread in a random first direction, always from a random in-range
	 * anchor, with delays 0, size, 2·size and so on.
	 */
	public final void spawnStaggered(ObjectList particles, 
			int start, int particles2, float size,float spread)    {
		float startX = minX + random.nextFloat() * spanX,
			index = random.nextFloat() >= 0.5f ? -spread : spread, 
			angle = 0;
		for (int i = 0; i < particles2; i++) {
			SpriteState packet = (SpriteState) particles.get(start + i);
			if (index <= 0) {
				if ((startX + index) < minX) {
					index = -index;
				}
			} else  {
				if (startX + index > maxX) {
					index = -index;
				}
			}
			startX += index;
			float	startY = baseY + random.nextFloat() * spanHeight;
			this.launchFromRandomAnchor(packet, startX + 60 *
							(random.nextFloat() - 1f), startY + 15
							*(random.nextFloat() - 1f));
			packet.delay = angle;			
			angle += size;			
		}
	}
	// Sets up the packet to fly from the given anchor towards (xpos, ypos).
	private void launchFromAnchor(int anchorIndex, SpriteState packet, float xpos, float ypos) {
		// -1 means no anchor, and the packet is hidden instead of launched.
		if (anchorIndex != -1) {
			packet.layer = anchorIndex;
			Anchor anchor = this.anchors[anchorIndex];
			// speed is the launch speed that peaks at ypos, sqrt(2·|g|·rise), and time is the rise
			// time, so speedX brings the peak over xpos. With g = -0.8 and a rise of 160, speed is
			// 16 and time is 20, so a 100-unit horizontal offset gives speedX 5. A zero rise gives
			// zero time, so 1 is used instead.
			float speed = FloatMath.sqrt(Math.abs(2 * (ypos - anchor.y) * gravity));
			float time = Math.abs(speed / gravity);
			float flightTime = time == 0 ? 1 : time;
			// The packet gets the launch velocity, the anchor position and the gravity.
			packet.speedX = (xpos - anchor.x) / flightTime;
			packet.speedY = speed;
			packet.x = anchor.x;
			packet.y = anchor.y;
			packet.gravity = gravity;
		} else {
			packet.visible = false;
		}
	}
	// Launches from the in-range anchor lying farthest from xpos.
	private void launchFromFarthestAnchor(SpriteState packet, float xpos, float ypos) {
		// Only anchors whose reach from layoutAnchors covers xpos count. Among them the one
		// farthest from xpos wins, with ties going to the earlier anchor. With none chosen, the
		// packet is hidden.
		int current = -1, anchors = this.anchors.length;
		float winner = 0;
		for (int i = 0; i < anchors; i++) {
			if (xpos > this.anchors[i].maxX || 
					xpos < this.anchors[i].minX) {
				continue; // discard
			}
			float currentDelta = Math.abs(xpos - this.anchors[i].x);
			if (!(currentDelta <= winner)) {
				current = i;
				winner = currentDelta;
			}
		}
		if (current != -1) {
			packet.layer = current;
			Anchor anchor = this.anchors[current];
			float speed = FloatMath.sqrt(Math.abs(2 * (ypos - anchor.y) * gravity));
			float time = Math.abs(speed / gravity);
			float flightTime = time == 0 ? 1 : time;
			packet.speedX = (xpos - anchor.x) / flightTime;
			packet.speedY = speed;
			packet.x = anchor.x;
			packet.y = anchor.y;
			packet.gravity = gravity;
		} else {
			packet.visible = false;
		}
	}
	// Launches from a randomly chosen in-range anchor.
	private void launchFromRandomAnchor (SpriteState packet, float xpos, float ypos) {
		// The first in-range anchor is taken, then each later one replaces it when a random draw
		// exceeds 0.5, so the last in-range anchor wins about half the time.
		int winner = -1, anchors = this.anchors.length;
		for (int i = 0; i < anchors; i++) {
			if (xpos > this.anchors[i].maxX || 
					xpos < this.anchors[i].minX) {
				continue; // discard
			}
			if (winner == -1 || random.nextFloat() > 0.5f) {
				winner = i;
			}
		}
		if (winner != -1) {
			packet.layer = winner;
			Anchor anchor = this.anchors[winner];
			float speed = FloatMath.sqrt(Math.abs(2 * (ypos - anchor.y) * gravity));
			float time = Math.abs(speed / gravity);
			float flightTime = time == 0 ? 1 : time;
			packet.speedX = (xpos - anchor.x) / flightTime;
			packet.speedY = speed;
			packet.x = anchor.x;
			packet.y = anchor.y;
			packet.gravity = gravity;
		} else {
			packet.visible = false;
		}
	}
	/**
	 * Fires one particle at once, bypassing the buffer: frame 12 at the bottom centre, rising at
	 * speed 20 with its own gravity. With delay 0, it goes to the sink on the next tick. hitCount
	 * 1 keeps tick from pooling it silently if it is hidden.
	 */
	public final void emitBurst () {
		SpriteState s = obtainParticle();
		s.frame = 12;
		s.flipped = false;
		s.gravity = -0.8f;
		s.visible = true;
		s.delay = 0;
		s.speedX = 0;
		s.speedY = 20;
		s.x = 0;
		s.y = -GameConfig.viewHeight/2.0f;
		s.angle = 0;

		s.vertices[0] = 0.6f;
		s.vertices[1] = 1;
		s.vertices[2] = 0.3f;

		s.dead = true;
		s.hitCount = 1;
		synchronized (active) {
			this.active.add(s);
		}
	}
	/**
	 * Reuses the most recently pooled particle and resets its flags and delay. Position, speed,
	 * gravity, layer, frame and direction keep old values until the caller sets them.
	 */
	private SpriteState obtainParticle () {
		SpriteState p = null;
		if (this.pool.size() > 0) {
			p = (SpriteState) this.pool.removeLast();
			p.visible = true;
			p.flipped = false;
			p.angle = 0;
			p.delay = 0;
			p.dead = false;
			p.hitCount = 0;
		}
		return p == null ? new SpriteState() : p;
	}	
	/**
	 * Each visible particle counts its delay down by the frame delta. Once it reaches zero or
	 * below, it goes to the sink and back to the pool. A hidden particle is pooled without
	 * reaching the sink only while hitCount is 0 or less.
	 */
	public final void tick(GameWorld game) {

		//for each visible particle in the current list:
		boolean addToPool = false;
		// The whole pass holds the active lock, because particles are removed through the iterator
		// while emit methods add under the same lock.
		synchronized (this.active) {
			Iterator p = this.active.iterator();
			// Delays count down by the game speed each tick: a delay of 9 at speed 1 fires on the
			// tenth tick.
			float delta = game.getSpeed();
			while (p.hasNext()) {
				SpriteState s = (SpriteState) p.next();
				if (!s.visible && s.hitCount <= 0) {
					p.remove();
					this.pool.add(s);
					continue;
				} else if (!(s.delay <= 0)) {
					s.delay -= delta;
					continue;
				} else {
					addToPool = true;
					this.sink.spawnFromSpec(s);
					// Particles marked flipped, such as those from emitCluster, each also play
					// sound 12.
					if (s.flipped) {
						this.game.soundPlayer.play(12);
					}
					s.visible = false;	
					p.remove();
					this.pool.add(s);
				}
			}
			// Sound 11 plays at most once per tick, however many particles fired.
			if (addToPool) {
				this.game.soundPlayer.play(11);
			}
		}
	}
	/**
	 * Every launch picks from the four entries in anchors, and the chosen index is stored in the
	 * particle's layer.
	 */
	protected Anchor[] anchors = null,
		groundAnchors = null;
	protected Random random = new Random();
	protected ParticleManager sink = null;
	/**
	 * Staging list that each emit method fills and empties; buildBatch hands it out directly.
	 */
	protected ObjectList buffer = null;
	/**
	 * Particles waiting or in flight; each use of it in this class synchronizes on the list
	 * itself.
	 */
	protected ObjectList active = null;
	/**
	 * Spent particles kept for reuse by obtainParticle.
	 */
	protected ObjectList pool = null;
	private float startY;
	protected float spawnY = -60, 
		gravity = -0.85f;
}
