/*
 * Runs one queue-mode stage, in which a row of item entities slides left inside a clipped panel
 * while the player hits sprites launched by a spawner. Each frame, attach (state 0) updates the
 * shared subsystems and then calls spawnEntities and scheduleSpawns. spawnEntities sets the speed
 * phase, feeds new entities into activeEntities and moves them through scrollLanes. scheduleSpawns
 * chooses spawn patterns and tags the spawned sprites with the queue's types. onHit runs checkHit:
 * a match removes the front entity and extends the inherited hit segment, which closeSegment and
 * onUpdate later score. A miss starts or extends slow motion. onInput draws the panel, using
 * scissor boxes computed in the constructor or init.
 */
package com.galvarix.kungfu.game;

import com.galvarix.kungfu.ex.effects.CollisionInfo;
import com.galvarix.kungfu.ex.sprite.Sprite;
import com.galvarix.util.ObjectList;
import com.galvarix.engine.graphics.Event;
import com.galvarix.render.sprite.BufferedSprite;
import com.galvarix.render.sprite.Particle;
import com.galvarix.render.sprite.ParticlePool;
import com.galvarix.render.sprite.group.GridSprite;

import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Queue mode stage: up to six item entities slide left in a clipped panel and settle into six slots.
 * Each hit must match the type of the front entity. While all six slots stay filled, a timer runs
 * and eventually moves the stage to state 4.
 */
public class QueueStage extends BaseStage
{
   // --- Stage state ---
   protected int flashState;
   /**
    * Number of entities clamped to a stop in the last scrollLanes pass. At 6, scrollLanes stops
    * moving entities and attach starts the overflow timer. A correct hit and init reset it to 0.
    */
   protected int lowSlots;

   // --- Timing ---
   protected long slowEndTime;
   /**
    * Overflow clock in world-speed units. It grows only while lowSlots is 6, and passing 55
    * switches to state 4. A correct hit clears it, and each miss during slow motion adds 10.
    */
   protected float timer = 0.0f;
   /**
    * Overwritten in the constructor with tile width minus 8.5. scrollLanes shifts the grid back by
    * this amount once it has scrolled that far left.
    */
   private float wrapDistance = 3f;

   // --- Difficulty & spawn scheduling ---
   protected long nextSpawnTime = 0L;
   /**
    * Clock time in milliseconds of the next phase tick in spawnEntities. During slow motion it
    * moves each frame by 50 × speed × (speedScale − 1).
    */
   protected float nextPhaseTime = 0f;
   /**
    * Clock time of the next scheduleSpawns action. spawnPattern pushes it 300 ms later while slow
    * motion is on.
    */
   protected float nextEventTime = 0f;
   /**
    * Multiplier on frame delta while slowMotion is set. It is computed as baseSpeed / speedFactor
    * and restored to 1 when slow motion ends.
    */
   protected float speedScale = 1f;
   protected float baseSpeed = 7f;
   /**
    * Length of slow motion in milliseconds. The constructor replaces this initial value with 1200.
    */
   protected long slowDuration = 1000L;
   /**
    * Units that entities and the grid move per unit of world speed. spawnEntities raises it from 2
    * to 6.5 as the clock passes each time band.
    */
   private float speedFactor = 3f;
   /**
    * End of the current fast-pattern window, and also the time after which scheduleSpawns picks a
    * new window.
    */
   protected float nextBonusTime = 0f;
   /**
    * Start of the fast-pattern window. scheduleSpawns passes fast = true to spawnPattern strictly
    * between this and nextBonusTime.
    */
   protected float bonusWindowStart = 0f;

   // --- Entity management ---
   protected ParticlePool entityPool;
   /**
    * Holds pending entities of a single kind, batched in spawnEntities. They enter the row ahead
    * of any randomly chosen kind.
    */
   protected ObjectList spawnQueue;
   /**
    * Entities in the panel, with the front first. Index 0 is the one a hit must match, and each
    * entity's life field holds its x position in the panel.
    */
   protected ObjectList activeEntities;
   protected boolean slowMotion;
   protected Random random2;
   /**
    * Slot centres: laneHeight × (i + 0.5) for slots 0 to 5.
    */
   private float[] lanePositions;
   protected float laneHeight;
   /**
    * One sprite per mirrorOrder entry. spawnEntities indexes it with the same 0–9 kind it uses for
    * identityOrder.
    */
   protected BufferedSprite[] sprites2;
   /**
    * Equals lanePositions[0]. It is where the front entity stops.
    */
   protected float laneTop;
   /**
    * Entry x for new entities, half a slot beyond the last slot centre.
    */
   protected float spawnX;
   private float slotOffsetY;
   private float originX;
   private float originY;

   // --- Clipping ---
   public float[] clipRect;
   private int scissorX;
   private int scissorY;
   private int scissorW;
   private int scissorH;

   // --- View ---
   private BufferedSprite headerSprite;
   /**
    * Row of repeated tiles behind the entities. Its translateX is scrolled and wrapped in
    * scrollLanes.
    */
   private GridSprite scrollLayer;
   private BufferedSprite frameSprite;

   /**
    * Builds all panel geometry from four resource sprites, so slot positions, entry point and clip
    * box scale with the panel art. For a panel 140 units wide, laneHeight is 20, slots sit at 10,
    * 30 … 110, and new entities enter at 130.
    */
   public QueueStage(GameWorld world)
   {
      super(world, 16);

      this.speedFactor = 3f;
      this.wrapDistance = 3f;
      this.nextEventTime = 0f;
      this.bonusWindowStart = 0f;
      this.nextBonusTime = 0f;
      this.nextPhaseTime = 0f;
      this.timer = 0f;
      this.slowDuration = 1200L;
      this.speedScale = 1f;
      this.baseSpeed = 7f;
      this.nextSpawnTime = 0L;

      this.entityPool = new ParticlePool();
      this.spawnQueue = new ObjectList(16);
      this.activeEntities = new ObjectList(8);
      this.random2 = new Random();

      com.galvarix.engine.render.Sprite panelRegion = game.resources2.getSprite(44);
      com.galvarix.engine.render.Sprite frameRegion = game.resources2.getSprite(42);
      com.galvarix.engine.render.Sprite itemRegion = game.resources2.getSprite(51);
      com.galvarix.engine.render.Sprite tileRegion = game.resources2.getSprite(43);

      lanePositions = new float[6];
      // Ten units of padding on each side are excluded before splitting the width into six slots.
      laneHeight = (panelRegion.width - 20.0f) / 6.0f;

      for (int i = 0; i < 6; ++i)
      {
         lanePositions[i] = laneHeight * (0.5f + (float)i);
      }

      // spawnEntities picks kinds with nextInt(10) and indexes sprites2 with them, so mirrorOrder
      // needs at least ten entries.
      int[] animalIds = GameConfig.mirrorOrder;
      sprites2 = new BufferedSprite[animalIds.length];

      for (int i = 0; i < animalIds.length; ++i)
      {
         BufferedSprite sprite = new BufferedSprite(itemRegion, animalIds[i]);
         // The anchor shifts each item half its width left, so an entity's life value marks its
         // centre in x.
         sprite.setAnchor(-0.5f, 0.0f);
         sprites2[i] = sprite;
      }

      laneTop = 0.5f * laneHeight;
      spawnX = 6.5f * laneHeight;
      // Vertical offset that centres an item inside a tile. onInput applies it before drawing the
      // row.
      slotOffsetY = (tileRegion.height - itemRegion.height) / 2.0f;

      // Panel origin
      originX = (float)(GameConfig.viewWidth / 2) - panelRegion.width - 5.0f;
      // GameConfig.viewHeight / 2 is an int division done before the float cast, so an odd height
      // loses half a unit.
      originY = (float)(GameConfig.viewHeight / 2) - panelRegion.height - 5.0f;

      // Clip rect within panel
      clipRect = new float[4];
      // The clip box begins 8 units inside the left edge of a panel placed 5 units from the view's
      // right edge.
      clipRect[0] = 8.0f + ((float)GameConfig.viewWidth - panelRegion.width - 5.0f);
      clipRect[1] = (float)GameConfig.viewHeight - panelRegion.height - 5.0f;
      // The clip width trims 8 units from each side of the panel.
      clipRect[2] = panelRegion.width - 16.0f;
      clipRect[3] = panelRegion.height;

      // Convert to scissor coordinates
      scissorX = Math.round(clipRect[0] * GameConfig.pixelScale);
      scissorY = Math.round(clipRect[1] * GameConfig.pixelScale);
      scissorW = Math.round(clipRect[2] * GameConfig.pixelScale);
      scissorH = Math.round(clipRect[3] * GameConfig.pixelScale);

      // View components
      headerSprite = new BufferedSprite(panelRegion);
      headerSprite.alignOrigin();

      // Enough tiles to cover the inner width plus two more, so coverage holds after the row
      // shifts up to one wrapDistance left. An inner width of 124 with 20-unit tiles gives 6 + 2 =
      // 8 tiles.
      scrollLayer = new GridSprite(tileRegion, (int)((panelRegion.width - 16.0f) / tileRegion.width) + 2);
      wrapDistance = -8.5f + tileRegion.width;

      // Frame sprite offset
      frameSprite = new BufferedSprite(frameRegion);
      // Offsets the frame by half the size difference, so it stays centred over the panel whether
      // it is larger or smaller.
      frameSprite.setPosition(-((frameRegion.width - panelRegion.width) / 2.0f), -((frameRegion.height - panelRegion.height) / 2.0f));
   }

   /**
    * Sets the spawner's active count to count. It then gives the first min(count, activeEntities
    * size) active sprites the frame type, unflipped. The return leaves the synchronized block
    * early, which releases the lock on the group.
    */
   private void resetLanes(int type, int count)
   {
      this.player.setActiveCount(count);
      ObjectList group = this.player.getActive();
      synchronized (group)
      {
         Iterator iterator = group.iterator();
         int size = this.activeEntities.size();

         for (int index = 0; iterator.hasNext(); ++index)
         {
            SpriteState target = (SpriteState)iterator.next();
            if (index >= size || index >= count)
            {
               return;
            }

            target.frame = type;
            target.flipped = false;
         }

      }
   }

   /**
    * Builds a batch of 2–4 sprites (fast) or 2–3 sprites and lays them out with a formation chosen
    * by pattern. After flush it copies the types of the leading queue entities onto the first
    * count active sprites, in order. count is first limited: to 1–3 or 1–2 in slow motion,
    * otherwise to a random cap of 2–3 (fast) or 2–5.
    */
   private void spawnPattern(int count, int pattern, boolean fast)
   {
      // Determine group size
      int laneCount = fast ? this.random2.nextInt(3) + 2 : this.random2.nextInt(2) + 2;
      ObjectList group = this.player.buildBatch(laneCount);

      if (slowMotion)
      {
         count = fast ? this.random2.nextInt(3) + 1 : this.random2.nextInt(2) + 1;
         // Every pattern spawned during slow motion delays the next scheduleSpawns action by a
         // further 300 ms.
         nextEventTime += 300f;
      }
      else
      {
         int maxLanes;
         if (fast)
         {
            maxLanes = this.random2.nextInt(2) + 2;
         }
         else
         {
            maxLanes = this.random2.nextInt(4) + 2;
         }

         if (maxLanes <= count)
         {
            count = maxLanes;
         }
      }

      // Apply spawn pattern strategy
      switch (pattern)
      {
         case 0:
         {
            int n = group.size();
            if (n >= 3)
            {
               switch (this.random2.nextInt(2))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
               }
            }
            else
            {
               switch (this.random2.nextInt(3))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 2:
                     this.player.spawnSine(group, 0, n, 80.0f);
                     break;
               }
            }
            break;
         }
         case 1:
         {
            int n = group.size();
            if (n >= 3)
            {
               // For groups of three or more: roll < 0.2 gives spread, 0.2–0.46 staggered, and the
               // rest line. For smaller groups the range from 0.73 up goes to sine instead of
               // line.
               float roll = this.random2.nextFloat();
               if (roll >= 0.2f)
               {
                  if (roll >= 0.46f)
                  {
                     this.player.spawnLine(group, 0, n, 4.0f);
                  }
                  else
                  {
                     this.player.spawnStaggered(group, 0, n, 8.0f, 55.0f);
                  }
               }
               else
               {
                  this.player.spawnSpread(group, 0, n, 7.0f, 0.25f);
               }
            }
            else
            {
               float roll = this.random2.nextFloat();
               if (roll >= 0.2f)
               {
                  if (roll >= 0.46f)
                  {
                     if (roll >= 0.73f)
                     {
                        this.player.spawnSine(group, 0, n, 80.0f);
                     }
                     else
                     {
                        this.player.spawnLine(group, 0, n, 4.0f);
                     }
                  }
                  else
                  {
                     this.player.spawnStaggered(group, 0, n, 8.0f, 55.0f);
                  }
               }
               else
               {
                  this.player.spawnSpread(group, 0, n, 7.0f, 0.25f);
               }
            }
            break;
         }
         case 2:
         {
            int n = group.size();
            if (n >= 3)
            {
               switch (this.random2.nextInt(3))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 2:
                     this.player.spawnSpread(group, 0, n, 7.0f, 0.5f);
                     break;
               }
            }
            else
            {
               switch (this.random2.nextInt(4))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 2:
                     this.player.spawnSine(group, 0, n, 80.0f);
                     break;
                  case 3:
                     this.player.spawnSpread(group, 0, n, 7.0f, 0.5f);
                     break;
               }
            }
            break;
         }
         case 3:
         {
            int n = group.size();
            if (n >= 3)
            {
               switch (this.random2.nextInt(3))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 2:
                     this.player.spawnSpread(group, 0, n, 7.0f, 0.75f);
                     break;
               }
            }
            else
            {
               switch (this.random2.nextInt(4))
               {
                  case 0:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 1:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 2:
                     this.player.spawnSine(group, 0, n, 80.0f);
                     break;
                  case 3:
                     this.player.spawnSpread(group, 0, n, 7.0f, 0.75f);
                     break;
               }
            }
            break;
         }
         default:
         {
            int n = group.size();
            // The fast layout cuts the group into chunks. A line of four is used when more than
            // four remain, and three are split off when exactly four remain. For n = 4: the first
            // pass spawns three with one of three formations, then the single remaining sprite
            // gets one of four, and offset = n ends the loop.
            if (fast)
            {
               int offset = 0;
               while (offset < n)
               {
                  int remainder = n - offset;
                  if (remainder <= 4)
                  {
                     if (remainder <= 3)
                     {
                        switch (this.random2.nextInt(4))
                        {
                           case 0:
                              this.player.spawnLine(group, offset, remainder, 4.0f);
                              break;
                           case 1:
                              this.player.spawnStaggered(group, offset, remainder, 8.0f, 65.0f);
                              break;
                           case 2:
                              this.player.spawnSine(group, offset, remainder, 80.0f);
                              break;
                           case 3:
                              this.player.spawnSpread(group, offset, remainder, 7.0f, 0.6f);
                              break;
                        }

                        offset = n;
                     }
                     else
                     {
                        switch (this.random2.nextInt(3))
                        {
                           case 0:
                              this.player.spawnStaggered(group, offset, 3, 8.0f, 65.0f);
                              break;
                           case 1:
                              this.player.spawnLine(group, offset, 3, 4.2f);
                              break;
                           case 2:
                              this.player.spawnSpread(group, offset, 3, 5.5f, 0.55f);
                              break;
                        }

                        offset += 3;
                     }
                     continue;
                  }

                  this.player.spawnLine(group, offset, 4, 5.0f);
                  offset += 4;
               }
            }
            else
            {
               switch (this.random2.nextInt(3))
               {
                  case 0:
                     this.player.spawnStaggered(group, 0, n, 8.0f, 65.0f);
                     break;
                  case 1:
                     this.player.spawnLine(group, 0, n, 4.0f);
                     break;
                  case 2:
                     this.player.spawnSine(group, 0, n, 80.0f);
                     break;
               }
            }
            break;
         }
      }

      // The batch must be flushed into the active list before it is iterated, or the type tagging
      // below would miss the new sprites.
      this.player.flush(group);
      synchronized (this.player.getActive())
      {
         Iterator iterator = this.player.getActive().iterator();
         int size = this.activeEntities.size();

         for (int index = 0; iterator.hasNext(); ++index)
         {
            SpriteState target = (SpriteState)iterator.next();
            if (index >= size || index >= count)
            {
               return;
            }

            // Sprite i receives the type of queue entity i, so the player is shown which kind to
            // hit next.
            target.frame = ((Particle)this.activeEntities.get(index)).type;
            target.flipped = false;
         }

      }
   }

   /**
    * Advances every entity left by speedFactor × delta, where delta is world speed, scaled by
    * speedScale during slow motion. Until one entity has been clamped in this pass, each is held
    * at laneTop. After that, each is held at the slot matching its index. For example, life 15,
    * speedFactor 3 and delta 2 give 9, which is below laneTop 10, so the entity stops at 10 and
    * counts as settled.
    */
   private void scrollLanes(GameWorld world)
   {
      float delta = world.getSpeed();
      if (slowMotion)
      {
         delta *= speedScale;
      }

      // Move entities left, clamping each one to its slot
      if (lowSlots < 6)
      {
         int index = 0;
         int settled = 0;
         boolean stopped = false;

         Iterator iterator = this.activeEntities.iterator();
         while (iterator.hasNext())
         {
            Particle entity = (Particle)iterator.next();

            float position;
            if (!stopped)
            {
               position = entity.life - speedFactor * delta;
               if (position < this.laneTop)
               {
                  position = this.laneTop;
                  ++settled;
                  stopped = true;
               }
            }
            else
            {
               position = entity.life - speedFactor * delta;
               if (position < this.lanePositions[index])
               {
                  position = this.lanePositions[index];
                  ++settled;
                  stopped = true;
               }
            }

            entity.life = position;
            ++index;
         }

         this.lowSlots = settled;
      }

      // Scroll the background grid and wrap it
      float offset = scrollLayer.translateX - delta * speedFactor;
      if (offset < -this.wrapDistance)
      {
         offset += this.wrapDistance;
      }

      this.scrollLayer.translateX = offset;
   }

   /**
    * Counts the leading entities that are active and share the front entity's type, stopping at
    * the first that differs. Types A, A, B give 2, and an empty row gives 0.
    */
   private int countSameRun()
   {
      if (this.activeEntities.size() == 0)
      {
         return 0;
      }
      else
      {
         int type = ((Particle)this.activeEntities.get(0)).type;
         Iterator iterator = this.activeEntities.iterator();

         int count;
         for (count = 0; iterator.hasNext(); ++count)
         {
            Particle entity = (Particle)iterator.next();
            if (!entity.active)
            {
               break;
            }

            if (entity.type != type)
            {
               break;
            }

            type = entity.type;
         }

         return count;
      }
   }

   /**
    * Repeats the spawner layout from init, using speed where init uses −0.8 for both the layout
    * and gravity.
    */
   @Override
   protected final void scrollBackground(float speed)
   {
      float center = (float)(GameConfig.viewHeight / 2);
      this.player.layoutAnchors(speed, center - 160.0f, center - 70.0f, 350.0f, 0.25f * (float)GameConfig.viewWidth);
      this.player.setGravity(speed);
   }

   /**
    * Ends the current hit segment. The inherited count and first length are reset before the sound
    * plays. A segment of 1 has no effect, 2 plays sound 13, and 3 or more play sound 14.
    */
   @Override
   protected final void closeSegment(int count)
   {
      if (count > 1)
      {
         onSegmentClosed(count, lastX, lastY);
      }

      this.count = 0;
      this.segmentLengths[0] = 0.0f;

      if (count <= 2)
      {
         if (count > 1)
         {
            game.soundPlayer.play(13);
         }
      }
      else
      {
         game.soundPlayer.play(14);
      }
   }

   /**
    * Uses the last hit position for the effect. A run of 2 gives spark 74 and 10 points, and a run
    * of 3 or more gives spark 75 and 20 points.
    */
   @Override
   public final void onSegmentClosed(int count, float x, float y)
   {
      if (count <= 2)
      {
         if (count > 1)
         {
            this.sprites.spawnSpark(count, x, y, 74);
            this.addScore(10);
         }
      }
      else
      {
         this.sprites.spawnSpark(count, x, y, 75);
         this.addScore(20);
      }
   }

   /**
    * Draws back to front: backdrop and enemies, then the panel under one pushed matrix, then
    * collisions, sprites, effects and score. The grid and entities are clipped to the scissor box,
    * but the header and frame are not. The closing glPopMatrix restores the view transform for the
    * layers drawn after the panel.
    */
   @Override
   public void onInput(Event event)
   {
      backdrop.draw(event);
      enemies.draw(event);

      GL10 gl = event.gl;
      gl.glPushMatrix();
      gl.glTranslatef(originX, originY, 0.0F);
      // The grid is shifted 8 units into the panel, and the shift is undone before the header, so
      // the header lines up with originX.
      gl.glTranslatef(8f, 0f, 0);
      gl.glEnable(GL10.GL_SCISSOR_TEST);
      gl.glScissor(scissorX, scissorY, scissorW, scissorH);

      scrollLayer.draw(event);

      gl.glDisable(GL10.GL_SCISSOR_TEST);
      gl.glTranslatef(-8f, 0f, 0);

      headerSprite.draw(event);
      // flashState 0 draws the frame at 0.7 tint and 1 at 0.4, so it blinks while the row is full.
      // At −1 (after a hit or init) the frame is skipped. The colour is reset to white because GL
      // colour state carries over to later draws.
      if (flashState != 0)
      {
         if (flashState == 1)
         {
            gl.glColor4f(0.4F, 0.4F, 0.4F, 0.4F);
            frameSprite.draw(event);
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
         }
      }
      else
      {
         gl.glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
         frameSprite.draw(event);
         gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
      }
      gl.glEnable(GL10.GL_SCISSOR_TEST);
      gl.glScissor(scissorX, scissorY, scissorW, scissorH);
      // Moves to the slot area: 10 units matches the slot padding, and slotOffsetY centres items
      // vertically.
      gl.glTranslatef(10, slotOffsetY, 0);

      Iterator iterator = activeEntities.iterator();
      while (iterator.hasNext())
      {
         Particle entity = (Particle)iterator.next();
         GL10 entityGl = event.gl;
         // Each entity gets its own push and pop, so its life translation does not add up across
         // the loop.
         entityGl.glPushMatrix();
         entityGl.glTranslatef(entity.life, 0.0F, 0.0F);
         entity.sprite.draw(event);
         entityGl.glPopMatrix();
      }

      gl.glDisable(GL10.GL_SCISSOR_TEST);

      gl.glPopMatrix();
      collisions.draw(event);
      sprites.draw(event);
      stageEffects.draw(event);
      scoreDisplay.draw(event);

      if (state == 4 || state == 5)
      {
         progressBar.draw(event);
      }
   }

   @Override
   public final void onParticleExpired(Sprite sprite)
   {
   }

   /**
    * A mismatched hit turns slow motion on through startSlowMotion. A further miss during slow
    * motion only extends it through enterSlowMotion. A match clears lowSlots, timer and
    * flashState, which unfreezes the row and stops the overflow blink. Score display, hit effects,
    * friction and the linked scale-down then apply on both paths.
    */
   @Override
   public void onHit(Sprite sprite, CollisionInfo info)
   {
      if (!checkHit(sprite))
      {
         if (!slowMotion)
         {
            slowMotion = true;
            startSlowMotion();
         }
         else
         {
            enterSlowMotion();
         }
      }
      else
      {
         lowSlots = 0;
         timer = 0.0f;
         flashState = -1;
         addScore(sprite.frame.points);
      }

      scoreDisplay.setAlternateCount(score);
      scoreDisplay.updateScore(totalScore);
      enemies.spawn(sprite, info);
      sprites.spawnHit(sprite, info);

      sprite.friction = -2.2F;
      if (sprite.linked != null)
      {
         sprite.linked.localScale *= 0.8F;
         releaseBall(sprite);
      }
   }

   /**
    * Runs once per frame. State 0 updates everything, including the player spawner and the queue.
    * State 4 updates only the display subsystems and the progress bar. Any other state does only
    * the speed and hit-index updates before the switch.
    */
   @Override
   public void attach(GameWorld world)
   {
      this.updateStageSpeed();
      if (this.score > this.level)
      {
         this.scoreDisplay.setHitIndex(this.score);
      }

      switch (state)
      {
         case 0:
         {
            scoreDisplay.setAlternateCount(score);
            stageEffects.update(world);
            enemies.update(world);
            player.tick(world);
            collisions.update(world);

            sprites.update(world);
            scoreDisplay.update(world);

            spawnEntities(world);
            scheduleSpawns();

            if (lowSlots >= 6)
            {
               timer += world.getSpeed();
               // The timer only grows while the row is full, so about 55 units of world time with
               // six stuck entities ends the round.
               if (timer > 55.0F)
               {
                  timer = 0.0F;
                  state = 4;
                  stageEffects.suspended = true;
               }

               // The flash phase alternates every 10 timer units: timer 23 gives 2, so phase 0.
               // Sound 15 plays on each change into phase 0, including the first change from −1.
               int flashPhase = (int) (timer / 10.0F) & 1;
               if (flashState != flashPhase && flashPhase == 0)
               {
                  game.soundPlayer.play(15);
               }

               flashState = flashPhase;
            }

            break;
         }
         case 4:
         {
            scoreDisplay.setAlternateCount(score);
            stageEffects.update(world);
            enemies.update(world);
            collisions.update(world);

            sprites.update(world);
            scoreDisplay.update(world);
            updateProgress(world, 33);
         }
      }
   }

   /**
    * Records the hit position for the segment effect and closes a full segment before adding to
    * it. A mismatch closes the open segment too, so a miss ends any run. Closing with a count of 0
    * or 1 only resets it.
    */
   protected final boolean checkHit(Sprite sprite)
   {
      this.lastX = sprite.getX();
      this.lastY = sprite.getY();

      // Closing a full segment resets count to 0 before it indexes segmentLengths below.
      if (this.count >= this.capacity)
      {
         this.closeSegment(this.count);
      }

      int type = sprite.spriteIndex;
      // A hit counts only when spriteIndex matches the front entity. That entity is removed and
      // returned to the pool.
      if (this.activeEntities.size() > 0 && ((Particle)this.activeEntities.get(0)).type == type)
      {
         Particle removed = (Particle)this.activeEntities.removeAt(0);
         removed.recycle();
         this.segmentLengths[this.count] = 0.0f;
         ++this.count;
         return true;
      }
      else
      {
         this.closeSegment(this.count);
         return false;
      }
   }

   /**
    * Ages the newest segment by world speed each frame. If more than 5 units pass without another
    * correct hit, the segment is closed and scored. Any error inside is printed and not rethrown.
    */
   @Override
   public final void onUpdate(GameWorld world)
   {
      try
      {
         if (this.count > 0)
         {
            this.segmentLengths[this.count - 1] += world.getSpeed();
            if (this.segmentLengths[this.count - 1] > 5.0F)
            {
               this.closeSegment(this.count);
            }
         }
      }
      catch (Throwable error)
      {
         error.printStackTrace();
      }

   }

   /**
    * Resets timers, spawner layout and flash state for a new round. Both entity lists are emptied
    * back into the pool through iterator removal. Slow motion is cleared, and nextSpawnTime
    * returns to 0, so the first phase tick with room queues a batch.
    */
   @Override
   public void init()
   {
      super.init();
      this.nextEventTime = 0f;
      this.bonusWindowStart = 0f;
      this.nextBonusTime = 0f;

      float center = (float)(GameConfig.viewHeight / 2);
      this.player.layoutAnchors(-0.8F, center - 160.0f, center - 70.0f, 350.0f, 0.25f * (float)GameConfig.viewWidth);
      this.player.setGravity(-0.8f);
      this.player.rightEdge = center - 70.0f;
      this.player.setMode(1);

      this.lowSlots = 0;
      this.timer = 0.0f;
      this.nextPhaseTime = 0f;
      this.flashState = -1;

      // After the display changes, the scissor box is rescaled with the surface size ratios
      // instead of GameConfig.pixelScale.
      if (GameConfig.surfaceResized())
      {
         // A 1920-pixel surface over a 960-unit view gives scaleX 2, so a clip x of 300 becomes
         // 600 pixels.
         float scaleX = (float) GameConfig.surfaceWidth / GameConfig.viewWidth;
         float scaleY = (float) GameConfig.surfaceHeight / GameConfig.viewHeight;
         this.scissorX = Math.round(clipRect[0] * scaleX);
         this.scissorY = Math.round(clipRect[1] * scaleY);
         this.scissorW = Math.round(scaleX * clipRect[2]);
         this.scissorH = Math.round(clipRect[3] * scaleY);
      }

      Iterator iterator;
      for(iterator = spawnQueue.iterator(); iterator.hasNext();)
      {
         Particle entity = (Particle)iterator.next();
         iterator.remove();
         entity.recycle();
      }

      for(iterator = activeEntities.iterator(); iterator.hasNext();)
      {
         Particle entity = (Particle)iterator.next();
         iterator.remove();
         entity.recycle();
      }

      this.slowEndTime = 0L;
      this.slowMotion = false;
      this.nextSpawnTime = 0L;
   }

   /**
    * Ends slow motion once the clock passes slowEndTime. On each phase tick it sets the next tick
    * and speedFactor from the elapsed time: up to 15 s gives 1800 ms and 2, up to 30 s 1300 and 3,
    * up to 60 s 1000 and 4, up to 90 s 900 and 5, up to 120 s 800 and 6, then 770 and 6.5.
    * Entities only enter on these ticks, but scrollLanes runs every frame on both branches.
    */
   protected final void spawnEntities(GameWorld world)
   {
      long now = clock.getElapsedMillis();
      Particle entity;
      if (slowMotion)
      {
         if (now <= slowEndTime)
         {
            float shift = 50.0F * (world.getSpeed() * (speedScale - 1.0F));
            nextPhaseTime -= shift;
         } else
         {
            slowMotion = false;
            speedScale = 1.0F;
         }
      }
      if (now >= nextPhaseTime)
      {
         if (now <= 120000L)
         {
            if (now <= 90000L)
            {
               if (now <= 60000L)
               {
                  if (now <= 30000L)
                  {
                     if (now <= 15000L)
                     {
                        nextPhaseTime = now + 1800L;
                        speedFactor = 2.0F;
                     } else
                     {
                        nextPhaseTime = now + 1300L;
                        speedFactor = 3.0F;
                     }
                  } else
                  {
                     nextPhaseTime = now + 1000L;
                     speedFactor = 4.0F;
                  }
               } else
               {
                  nextPhaseTime = now + 900L;
                  speedFactor = 5.0F;
               }
            } else
            {
               nextPhaseTime = now + 800L;
               speedFactor = 6.0F;
            }
         } else
         {
            nextPhaseTime = now + 770L;
            speedFactor = 6.5F;
         }
         int count = activeEntities.size();
         // A new entity enters only when there is room and the last one has moved clear of the spawn point
         if (count < 6 && (count <= 0 || ((Particle)activeEntities.get(count - 1)).life + laneHeight <= spawnX))
         {
            if (clock.getElapsedMillis() > nextSpawnTime)
            {
               // The next batch time advances from its previous value, not from now. Starting at
               // 0, the first batch sets it to 12–15 s.
               long previous = nextSpawnTime;
               if (previous <= 90000L)
               {
                  if (previous <= 60000L)
                  {
                     if (previous <= 30000L)
                     {
                        nextSpawnTime = previous + (1000 * (random2.nextInt(4) + 12));
                     } else
                     {
                        nextSpawnTime = previous + (1000 * (random2.nextInt(6) + 15));
                     }
                  } else
                  {
                     nextSpawnTime = previous + (1000 * (random2.nextInt(8) + 20));
                  }
               } else
               {
                  nextSpawnTime = previous + (1000 * (random2.nextInt(6) + 28));
               }
               // Queues 4–6 entities of one random kind, stopping early when the queue is full.
               int batch = random2.nextInt(3) + 4;
               int queuedKind = random2.nextInt(10);
               for(int i = 0; i < batch && !spawnQueue.isFull(); i++)
               {
                  entity = (Particle)entityPool.obtain();
                  entity.active = true;
                  entity.type = GameConfig.identityOrder[queuedKind];
                  entity.sprite = sprites2[queuedKind];
                  spawnQueue.add(entity);
               }

            }
            // A kind is drawn even when the queue supplies the entity. Type and sprite use the
            // same index, so they always correspond.
            int kind = random2.nextInt(10);
            if (spawnQueue.size() <= 0)
            {
               entity = (Particle)entityPool.obtain();
               entity.active = true;
               entity.type = GameConfig.identityOrder[kind];
               entity.sprite = sprites2[kind];
            } else
            {
               entity = (Particle)spawnQueue.removeAt(0);
            }
            entity.life = spawnX;
            activeEntities.add(entity);
         }
         scrollLanes(world);
      } else
      {
         scrollLanes(world);
      }
   }

   @Override
   public final void destroy()
   {
      super.destroy();
      enemies.releaseAll();
      sprites.clear();
   }

   /**
    * On each scheduled event it picks a pattern and the next delay from the elapsed time. The
    * delays run from 2000–2799 ms in the first 15 s to about 825–1175 ms after 90 s. After each
    * fast window ends, a new one is set 10–18 s ahead (15–23 s after 60 s, 20–28 s after 90 s),
    * opening 2–5.5 s before its end. The spawn choice then depends on the front, last and
    * leading-run entities of the row.
    */
   protected final void scheduleSpawns()
   {
      long now = clock.getElapsedMillis();
      if (now >= nextEventTime)
      {
         int pattern;
         if (now <= 90000L)
         {
            if (now <= 60000L)
            {
               if (now <= 30000L)
               {
                  if (now <= 15000L)
                  {
                     nextEventTime = 2000L + now + random2.nextInt(800);
                     pattern = 0;
                  } else
                  {
                     nextEventTime = 1800L + now + random2.nextInt(800);
                     pattern = 1;
                  }
               } else
               {
                  nextEventTime = 1400L + now + random2.nextInt(500);
                  pattern = 2;
               }
            } else
            {
               nextEventTime = 1100L + now + random2.nextInt(300);
               pattern = 3;
            }
         } else
         {
            nextEventTime = 1000L + now + 350.0F * random2.nextFloat() - 175.0F;
            pattern = 4;
         }
         if (now > nextBonusTime)
         {
            if (now <= 90000L)
            {
               if (now <= 60000L)
               {
                  if (now <= 30000L)
                  {
                     if (now <= 15000L)
                     {
                        nextBonusTime = 10000L + now + random2.nextFloat() * 8000F;
                        bonusWindowStart = nextBonusTime - (3500F + random2.nextFloat() * 2000F);
                     } else
                     {
                        nextBonusTime = 10000L + now + random2.nextFloat() * 8000F;
                        bonusWindowStart = nextBonusTime - (3500F + random2.nextFloat() * 2000F);
                     }
                  } else
                  {
                     nextBonusTime = 10000L + now + random2.nextFloat() * 8000F;
                     bonusWindowStart = nextBonusTime - (3000F + random2.nextFloat() * 2000F);
                  }
               } else
               {
                  nextBonusTime = 15000L + now + random2.nextFloat() * 8000F;
                  bonusWindowStart = nextBonusTime - (3000F + random2.nextFloat() * 2000F);
               }
            } else
            {
               nextBonusTime = 20000L + now + random2.nextFloat() * 8000F;
               bonusWindowStart = nextBonusTime - (random2.nextFloat() * 2000F + 2000F);
            }
         }
         // Fast patterns are used inside the bonus window
         boolean fast;
         if (now > bonusWindowStart && now < nextBonusTime)
         {
            fast = true;
         } else
         {
            fast = false;
         }
         int count = activeEntities.size();
         if (count <= 0)
         {
            // nextInt(1) always returns 0, so an empty row always emits with argument 2.
            player.emitSingle(random2.nextInt(1) + 2);
         } else
         {
            Particle first = (Particle)activeEntities.get(0);
            if (!first.active)
            {
               int inactive;
               if (activeEntities.size() != 0)
               {
                  Iterator iterator = activeEntities.iterator();
                  inactive = 0;
                  while (iterator.hasNext() && !((Particle)iterator.next()).active)
                  {
                     inactive++;
                  }
               } else
               {
                  inactive = 0;
               }
               // With an inactive front entity, the tagged count is 0–1 plus the number of leading
               // inactive entities.
               spawnPattern(random2.nextInt(2) + inactive, pattern, fast);
            } else
            {
               count--;
               if (((Particle)activeEntities.get(count)).active)
               {
                  // A front run of at most three gets a new pattern with 0–2 tagged sprites. A
                  // longer run only re-tags run sprites with the front type.
                  int run = countSameRun();
                  if (run <= 3)
                  {
                     spawnPattern(random2.nextInt(3), pattern, fast);
                  } else
                  {
                     resetLanes(first.type, run);
                  }
               } else
               {
                  int run = countSameRun();
                  resetLanes(first.type, run);
               }
            }
            // Runs last for every non-empty row, so the final active count is 1 and the first
            // active sprite carries the front type.
            resetLanes(first.type, 1);
         }
      }
   }

   /**
    * Pushes the end of slow motion to now + slowDuration + 500 ms (1700 ms with the default) and
    * adds 10 to the overflow timer. speedScale is left unchanged.
    */
   protected final void enterSlowMotion()
   {
      long now = clock.getElapsedMillis();
      slowEndTime = now + slowDuration + 500L;
      this.timer += 10.0F;
   }

   /**
    * Sets the delta multiplier to baseSpeed / speedFactor. At factor 3 that is about 2.33, and at
    * 6.5 about 1.08. The clamp keeps the divisor at least 1, so the multiplier is at most 7. Slow
    * motion lasts slowDuration ms from now.
    */
   protected final void startSlowMotion()
   {
      if (speedFactor < 1.0f)
      {
         speedFactor = 1.0f;
      }

      speedScale = baseSpeed / speedFactor;
      slowEndTime = clock.getElapsedMillis() + slowDuration;
   }
}
