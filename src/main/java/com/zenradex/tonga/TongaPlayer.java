/*
 * Simulates one player per frame with Verlet integration in 16.16 fixed point, where one tile is
 * 65536 units and velocity is the gap between the current and previous position. update() applies
 * queued fire events, gravity and buoyancy, then the tongue rope, the level-edge clamps and tile
 * collisions, and finally the water, drowning, crosshair and bonus timers. The tongue is a small
 * state machine of extending, attached and freezing, whose anchor and wrap points live in
 * tongueStaticSegments. The parent InGameScreen supplies level size, material tables and
 * out-fields that its query calls fill, and it receives effects such as particles, sounds and
 * destroyed cells. initializeStaticData must run before any update, and initializeForGame must run
 * after the start tile is set.
 */
package com.zenradex.tonga;

import java.util.Random;

/**
 * Holds the state of a single player. Most fields are package-visible, so other classes in the
 * package can read or set them directly, for example to queue fire events or grant a bonus.
 */
final class TongaPlayer implements Constants {
    
    /* package */ short playerStartPosX;
    /* package */ short playerStartPosY;
    
    /* package */ int score;
    /* package */ int candyCount;
    
    /* package */ int playerX;
    /* package */ int playerY;
    /* package */ int playerOldX;
    /* package */ int playerOldY;
    /**
     * True when the centre tile's material was 1..4 at the end of the previous update. It drives
     * buoyancy and flow during the next integration step.
     */
    private boolean playerInWater;
    /**
     * Set to 24 on entering water. Outside water it counts down only while the tongue is detached
     * and is zeroed while attached. While it is nonzero the crosshair is not clamped to its land
     * window.
     */
    private int playerInWaterCounter;
    /**
     * Counts consecutive frames in water: 200 starts drowning and plays a sound once, and 325
     * kills the player.
     */
    private int playerUnderwaterCounter;
    /* package */ boolean playerDrowning;
    /**
     * While set, integration is skipped, so the player stays where it is. handleCollision sets it
     * on climbable materials.
     */
    private boolean playerStuckOnSurface;
    private boolean playerStuckOnStickySurface;
    private boolean playerClimbing;
    /**
     * Frames of climbing left. Each frame raises the player by 14745 and shifts it sideways by
     * playerClimbingShiftSpeed.
     */
    private int playerClimbingCounter;
    private int playerClimbingShiftSpeed;
    /**
     * An index 0..3 into CROSSHAIR_ANGLE_OFFSET. handleCollision sets it from the contact side:
     * floor 0, ceiling 1, wall on the right 2, wall on the left 3.
     */
    private int facingDirection;
    /**
     * Computed as 2*(type-1)-1 for water types 1..4, giving -1, 1, 3 or 5. Each frame in water
     * adds that many times 100 to the horizontal velocity.
     */
    private int waterFlowDirection;
    
    /* package */ boolean tongueFreezing;
    /* package */ int tongueFreezingAmount;
    /* package */ boolean tongueAttached;
    /* package */ boolean tongueExtending;
    /* package */ boolean showTongue;
    /* package */ int connectedToNPC;
    /* package */ int tongueEndPointX;
    /* package */ int tongueEndPointY;
    /* package */ int tongueEndPointTileX;
    /* package */ int tongueEndPointTileY;
    /**
     * Set when the tongue end tile lies outside the level grid.
     */
    private boolean tongueEndPointOnMapEdge;
    /* package */ int tongueVecX;
    /* package */ int tongueVecY;
    /**
     * The current rope length in 16.16. While extending it grows by 98304 per frame. While
     * attached it relaxes toward the real distance and shrinks as the rope winds in.
     */
    private int tongueLength;
    /**
     * Records which side (+1 or -1) of the latest wrap point the rope lay on. A value of 0 means
     * the side must be sampled again.
     */
    private int tongueBendSign;
    /* package */ int[] tongueStaticSegments;
    /* package */ int tongueStaticSegmentCount;
    /* package */ int crosshairAngle;
    /* package */ int lastCrosshairAngle;
    /**
     * Sweep direction of the crosshair, +1 or -1. It is flipped at the clamp limits and follows
     * the swing while attached.
     */
    private int crosshairAngleDirection;
    
    /**
     * The metadata offset of the contact chosen in the current collision pass. handleCollision
     * reads it to pick the material.
     */
    private int lastCollisionOffset;
    
    /* package */ int fireEventsInQueue;
    
    /* package */ int playerHurtImageFramesLeft;
    /* package */ int activeBonus;
    /* package */ int bonusFramesLeft;
    
    /* package */ boolean dead;
    /* package */ boolean exitTouched;
    
    /* package */ int ignoreHitFrames;
    
    /**
     * Consecutive frames where the player was found embedded in a wall. lastGoodX/Y keep the last
     * position from a frame that was not stuck.
     */
    private int consecutiveCollisionFrames;
    private int lastGoodX;
    private int lastGoodY;
    
    /* package */ int playerIndex;
    
    /**
     * The base angle for each facingDirection. The entries are quarter steps of 411774, the period
     * at which crosshair angles wrap.
     */
    static final int[] CROSSHAIR_ANGLE_OFFSET = { 0, 205887, 102943, 308831 };
    
    /**
     * Shared by all players and indexed as x + (y << levelWidthShift). In metadataLayer the low
     * four bits are the material, 0x10 marks solid, 0x20 marks a collectable, and bits 7..12 carry
     * edge data.
     */
    private static byte[] graphicsLayer;
    private static short[] metadataLayer;
    
    /* package */ int screenX;
    /* package */ int screenY;
    private InGameScreen parent;
    /**
     * Used only to pick splash particle directions in limitPlayerVelocity.
     */
    private Random random = new Random();
    private TongaSound tongaSound;
    
    /**
     * Stores the level layers in static fields, so they must be set before any player's update
     * reads them.
     */
    static void initializeStaticData(byte[] graphicsLayer, short[] metadataLayer) {
        TongaPlayer.graphicsLayer = graphicsLayer;
        TongaPlayer.metadataLayer = metadataLayer;
    }
    
    TongaPlayer(InGameScreen parent) {
        this.parent = parent;
        // 28 ints hold seven segment entries of four ints each.
        this.tongueStaticSegments = new int[28];
        tongaSound = TongaSound.getInstance();
    }
    
    /**
     * Places the player from playerStartPosX/Y given in tiles. X is set to the tile centre
     * (+32768) and Y to the tile top. Old position equals new, so the player starts with zero
     * velocity. The values -1 for connectedToNPC and activeBonus mean none.
     */
    void initializeForGame(int playerIndex) {
        this.playerIndex = playerIndex;
        this.playerOldX = this.playerX = (this.playerStartPosX << 16) + 32768;
        this.lastGoodX = this.playerX;
        this.playerOldY = this.playerY = this.playerStartPosY << 16;
        this.lastGoodY = this.playerY;
        this.playerUnderwaterCounter = 0;
        this.playerInWater = false;
        this.playerClimbing = false;
        this.playerClimbingCounter = 0;
        this.tongueAttached = false;
        this.tongueExtending = false;
        this.tongueFreezing = false;
        this.tongueFreezingAmount = 0;
        this.playerStuckOnSurface = false;
        this.playerStuckOnStickySurface = false;
        this.showTongue = false;
        this.crosshairAngle = FP_HALF_PI;
        this.crosshairAngleDirection = -1;
        this.lastCollisionOffset = 0;
        this.fireEventsInQueue = 0;
        this.tongueEndPointX = 0;
        this.tongueEndPointY = 0;
        this.tongueEndPointTileX = 0;
        this.tongueEndPointTileY = 0;
        this.connectedToNPC = -1;
        this.tongueStaticSegmentCount = 0;
        this.playerHurtImageFramesLeft = 0;
        this.activeBonus = BONUS_NONE;
        this.bonusFramesLeft = 0;
        this.score = 0;
        this.candyCount = 0;
        this.dead = false;
        this.exitTouched = false;
        this.ignoreHitFrames = 0;
        this.consecutiveCollisionFrames = 0;
    }
    
    /**
     * Runs one frame in a fixed order: fire input, velocity and integration, freezing, the rope
     * constraint or tongue extension, level clamps, up to two collision passes, then water, timers
     * and the crosshair. The local playerVelX/Y are carried through, so later stages act on the
     * velocity that earlier corrections changed.
     */
    void update() {
        int cornerNormalX = 0;
        int cornerNormalY = 0;
        int vecXNorm;
        int vecYNorm;
        int playerVelX;
        int playerVelY;
        int vecX;
        // A fire with the tongue out retracts it, and otherwise it launches a new one. While
        // frozen, each fire instead chips 16 off tongueFreezingAmount, and reaching 0 frees the
        // tongue.
        if(this.fireEventsInQueue > 0 && !this.playerClimbing) {
            this.fireEventsInQueue--;
            if(!this.tongueFreezing) {
                this.playerStuckOnStickySurface = false;
                this.playerStuckOnSurface = false;
                this.facingDirection = 0;
                if(this.tongueAttached || this.tongueExtending) {
                    this.tongueAttached = false;
                    this.tongueExtending = false;
                    this.connectedToNPC = -1;
                } else {
                    // The launch angle is snapshotted, so the tongue flies straight even though
                    // the crosshair keeps sweeping.
                    this.lastCrosshairAngle = this.crosshairAngle;
                    this.tongueStaticSegmentCount = 0;
                    this.tongueExtending = true;
                    this.tongueLength = 98304;
                }
            } else {
                this.tongueFreezingAmount -= TONGUE_FREEZING_REDUCTION_PER_KEY_PRESS;
                if(this.tongueFreezingAmount <= 0) {
                    this.tongueFreezing = false;
                    this.tongueAttached = false;
                }
            }
        }
        
        // Implied velocity is scaled by 65535/65536 as slight damping. For example, a step of
        // 65536 becomes 65535.
        playerVelX = (int)((long)PHYSICS_DAMPING * (this.playerX - this.playerOldX) >> 16);
        playerVelY = (int)((long)PHYSICS_DAMPING * (this.playerY - this.playerOldY) >> 16);
        
        // Gravity is weaker while hanging from the tongue.
        if(this.tongueAttached) {
            playerVelY += PHYSICS_GRAVITY_TONGUE_ATTACHED;
        } else {
            playerVelY += PHYSICS_GRAVITY;
        }
        
        // The old position is saved before moving, so next frame's velocity is this frame's
        // displacement.
        this.playerOldX = this.playerX;
        this.playerOldY = this.playerY;
        
        // Climbing ignores physics. When the counter runs out, old is set to current so the player
        // leaves the climb with zero velocity.
        if(this.playerClimbing) {
            this.playerY -= CLIMBING_SPEED_FP;
            this.playerX += this.playerClimbingShiftSpeed;
            
            this.playerClimbingCounter--;
            if(this.playerClimbingCounter <= 0) {
                this.playerClimbing = false;
                this.playerOldX = this.playerX;
                this.playerOldY = this.playerY;
            }
        } else {
            // Frozen or stuck players are not moved, but playerVelX/Y still feed the rope and
            // collision code below.
            if(!this.tongueFreezing && !this.playerStuckOnSurface && !this.playerStuckOnStickySurface) {
                if(this.playerInWater) {
                    // Buoyancy of 1152 beats gravity of 768 for a net rise of 384 per frame. With
                    // bonus 0 the lift is 512, so the player sinks by 256 instead.
                    playerVelY += this.activeBonus == BONUS_WEIGHT ? PHYSICS_WATER_BUOYANCY_WEIGHT_BONUS : PHYSICS_WATER_BUOYANCY;
                    if(this.waterFlowDirection != 0) {
                        playerVelX += this.waterFlowDirection * PHYSICS_WATER_FLOW_SPEED;
                    }
                }
                this.playerX += playerVelX;
                this.playerY += playerVelY;
            }
        }
        
        // Player is freezing
        if(this.tongueFreezing) {
            if(this.tongueAttached) {
                this.tongueFreezingAmount++;
                
                this.tongueVecX = this.tongueStaticSegments[0] - this.playerX;
                this.tongueVecY = this.tongueStaticSegments[1] - this.playerY;
                
                vecX = this.tongueStaticSegments[0] + (int)((long)(-this.tongueVecX) * this.tongueFreezingAmount >> TONGUE_FREEZING_FRAMES_SHIFT);
                vecYNorm = this.tongueStaticSegments[1] + (int)((long)(-this.tongueVecY) * this.tongueFreezingAmount >> TONGUE_FREEZING_FRAMES_SHIFT);
                
                this.tongueStaticSegments[4] = vecX;
                this.tongueStaticSegments[5] = vecYNorm;
                this.tongueEndPointX = vecX;
                this.tongueEndPointY = vecYNorm;
                
                if(this.tongueFreezingAmount >= 128) {
                    this.dead = true;
                }
                
                // Emits a particle at the tip once every 20 frames, at amounts 10, 30, 50 and so
                // on.
                if(this.tongueFreezingAmount % 20 == 10) {
                    this.parent.createParticle(this.tongueEndPointX, this.tongueEndPointY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                }
            } else {
                this.tongueFreezing = false;
            }
        }
        
        // Player is hanging from the tongue
        if(this.tongueAttached && !this.tongueFreezing) {
            // Make sure the player isn't sticking since the player _is_ connected
            this.playerStuckOnSurface = false;
            this.playerStuckOnStickySurface = false;
            
            // If there's an NPC the player is connected to, get the return coordinates
            if(this.connectedToNPC != -1) {
                // getNPCPosition writes npcReturnX/Y, so an NPC anchor follows the NPC every
                // frame.
                this.parent.getNPCPosition(this.connectedToNPC);
                this.tongueEndPointX = this.parent.npcReturnX;
                this.tongueEndPointY = this.parent.npcReturnY;
            }
            
            this.tongueVecX = this.tongueEndPointX - this.playerX;
            this.tongueVecY = this.tongueEndPointY - this.playerY;
            
            // Applies a square-root-free distance constraint. distSqrd is actually the rest length
            // squared L². alpha is 65536*L²/(d²+L²) - 32768, which is 0 when d == L. For example,
            // at d = 2L alpha is 13107 - 32768 = -19661, and the >>17 step moves the player about
            // 15% of the way toward the anchor. When d < L it pushes the player away.
            long distSqrd = (long)this.tongueLength * this.tongueLength;
            long tongueLengthSqrd = ((long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16) + (distSqrd >> 16);
            
            // Guards the division when both the rope length and the offset are zero.
            if(tongueLengthSqrd != 0) {
                int alpha = (int)(distSqrd / tongueLengthSqrd) - 32768;
                
                vecX = (int)((long)alpha * this.tongueVecX >> 17);
                vecYNorm = (int)((long)alpha * this.tongueVecY >> 17);
                
                // Both the position and the local velocity are corrected, so the collision code
                // sees the constrained motion.
                this.playerX -= vecX;
                this.playerY -= vecYNorm;
                playerVelX -= vecX;
                playerVelY -= vecYNorm;
                
                this.tongueVecX += vecX;
                this.tongueVecY += vecYNorm;
                
                long newLengthSqrd = (long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16;
                // The rest length eases a quarter of the way toward the new actual distance each
                // frame.
                this.tongueLength = (3 * this.tongueLength + TongaMath.sqrt((int)newLengthSqrd)) >> 2;
            }
            
            // Check if there are bends in the tongue, which requires processing
            if(this.tongueStaticSegmentCount > 0) {
                do {
                    int segmentOffset = this.tongueStaticSegmentCount << 2;
                    
                    int xDest = this.tongueStaticSegments[segmentOffset - 4] - this.tongueStaticSegments[segmentOffset];
                    int yDest = this.tongueStaticSegments[segmentOffset - 3] - this.tongueStaticSegments[segmentOffset + 1];
                    
                    // Shifting by 47 keeps only the high bits. For products below 2^47 in
                    // magnitude the result is 0 or -1, and OR 1 turns it into +1 or -1.
                    int hitMatrix = (int)((long)yDest * this.tongueVecX - (long)xDest * this.tongueVecY >> 47) | 1;
                
                    if(this.tongueBendSign == 0) {
                        this.tongueBendSign = hitMatrix;
                    } else if(this.tongueBendSign != hitMatrix) {
                        this.tongueStaticSegmentCount--;
                        int o = this.tongueStaticSegmentCount << 2;
                        this.tongueEndPointX = tongueStaticSegments[o++];
                        this.tongueEndPointY = tongueStaticSegments[o++];
                        this.tongueEndPointTileX = tongueStaticSegments[o++];
                        this.tongueEndPointTileY = tongueStaticSegments[o];
                        
                        if(this.tongueEndPointTileX < 0 || this.tongueEndPointTileX >= this.parent.levelWidth || this.tongueEndPointTileY < 0 || this.tongueEndPointTileY >= this.parent.levelHeight) {
                            this.tongueEndPointOnMapEdge = true;
                        }
                        
                        this.tongueVecX = this.tongueEndPointX - this.playerX;
                        this.tongueVecY = this.tongueEndPointY - this.playerY;
                        // After a pop the length is set exactly to the distance to the restored
                        // end point, not eased toward it.
                        this.tongueLength = TongaMath.sqrt((int)((long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16));
                        
                        this.tongueBendSign = 0;
                    }
                } while(this.tongueBendSign == 0 && this.tongueStaticSegmentCount > 0);
            }
            
            // Check if the tongue now passes through a solid tile
            if(this.parent.intersectTongue(this.playerX, this.playerY, this.tongueEndPointX, this.tongueEndPointY)) {
                this.handleTongueIntersection(playerVelX, playerVelY);
            }
            
            // Projects the velocity onto the rope's perpendicular (tongueVecY,
            // -tongueVecX)/length. The rope winds in by 16384 per frame minus the absolute
            // sideways speed, so fast swings wind in less. For example, a perpendicular speed of
            // 4096 gives 12288.
            vecXNorm = (int)((long)(int)(((long)this.tongueVecY << 16) / this.tongueLength) * playerVelX + (long)(int)(((long)(-this.tongueVecX) << 16) / this.tongueLength) * playerVelY >> 16);
            // (v>>>31)+(v^v>>31) is the absolute value of v without branching.
            vecYNorm = TONGUE_MAX_RETRACT_SPEED - ((vecXNorm >>> 31) + (vecXNorm ^ vecXNorm >> 31));
            
            if(vecYNorm < 0) {
                vecYNorm = 0;
            }
            
            // With no bends, the wind-in is scaled by length/5, clamped to 16384..65536, which is
            // a factor of 0.25..1. A rope 5 tiles long (327680) winds at full rate, and one tile
            // long winds at a quarter rate.
            if(this.tongueStaticSegmentCount == 0) {
                int vecYNorm2 = this.tongueLength / 5;
                if(vecYNorm2 > FP_ONE) {
                    vecYNorm2 = FP_ONE;
                }
                
                if(vecYNorm2 < 16384) {
                    vecYNorm2 = 16384;
                }
                
                vecYNorm = (int)((long)vecYNorm * vecYNorm2 >> 16);
                
            }
            
            // Bonus 0 slows winding to about 46%, since 30000/65536 is about 0.46.
            if(this.activeBonus == BONUS_WEIGHT) {
                vecYNorm = (int)(vecYNorm * (long)TONGUE_WEIGHT_BONUS_MODIFIER >> 16);
            }
            
            this.tongueLength -= vecYNorm;
            // The tongue releases when fully wound, or below 0.75 tile with no bends. A tile
            // anchor may then start a climb onto a thin platform.
            if(this.tongueLength <= 0 || this.tongueLength < 49152 && this.tongueStaticSegmentCount == 0) {
                this.facingDirection = 0;
                if(this.connectedToNPC == -1) {
                    this.checkForThinPlatform(this.tongueEndPointTileX, this.tongueEndPointTileY, this.tongueEndPointX, this.tongueVecX, true);
                }
                
                this.tongueAttached = false;
                this.connectedToNPC = -1;
            }
        } else {
            // While extending, the tip moves 98304 further along the saved angle each frame. Y is
            // subtracted, so positive sine points up the map. The tip stops without attaching at
            // 1310720, or 20 tiles.
            if(this.tongueExtending) {
                vecYNorm = this.playerX;
                this.tongueLength += TONGUE_EXTEND_SPEED;
                this.tongueEndPointX = vecYNorm + (int)((long)TongaMath.cos(this.lastCrosshairAngle) * this.tongueLength >> 16);
                this.tongueEndPointY = this.playerY - (int)((long)TongaMath.sin(this.lastCrosshairAngle) * this.tongueLength >> 16);
                
                this.tongueVecX = this.tongueEndPointX - this.playerX;
                this.tongueVecY = this.tongueEndPointY - this.playerY;
                
                if(this.parent.intersectTongue(this.playerX, this.playerY, this.tongueEndPointX, this.tongueEndPointY)) {
                    this.handleTongueAttaching();
                } else {
                    if(this.tongueLength >= TONGUE_MAX_LENGTH_FP) {
                        this.tongueExtending = false;
                    }
                }
            }
        }
        
        // Check if player is out of bounds
        if(this.playerX < PLAYER_RADIUS_FP) {
            this.playerX = PLAYER_RADIUS_FP;
            
            this.playerOldX = this.playerX + (int)((long)PHYSICS_LEVEL_BOUNDARY_BOUNCINESS * playerVelX >> 16);
            playerVelX = this.playerX - this.playerOldX;
        }
        
        if(this.playerY < PLAYER_RADIUS_FP) {
            this.playerY = PLAYER_RADIUS_FP;
            
            this.playerOldY = this.playerY + (int)((long)PHYSICS_LEVEL_BOUNDARY_BOUNCINESS * playerVelY >> 16);
            playerVelY = this.playerY - this.playerOldY;
        }
        
        if(this.playerX > this.parent.maxPlayerX) {
            this.playerX = this.parent.maxPlayerX;
            
            this.playerOldX = this.playerX + (int)((long)PHYSICS_LEVEL_BOUNDARY_BOUNCINESS * playerVelX >> 16);
            playerVelX = this.playerX - this.playerOldX;
        }
        
        if(this.playerY > this.parent.maxPlayerY) {
            this.playerY = this.parent.maxPlayerY;
            
            this.playerOldY = this.playerY + (int)((long)PHYSICS_LEVEL_BOUNDARY_BOUNCINESS * playerVelY >> 16);
            playerVelY = this.playerY - this.playerOldY;
        }
        
        // Get player's current tile
        int playerCurrentTileX = this.playerX >> 16;
        int playerCurrentTileY = this.playerY >> 16;
        
        int type = (metadataLayer[playerCurrentTileX + (playerCurrentTileY << this.parent.levelWidthShift)] & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
        
        // If the player is neither climbing nor freezing, handle collisions
        boolean trampolineBounced = false;
        // Up to two passes: each scans the 3x3 tiles around the centre, clamped to the level,
        // keeps only the shallowest contact, and resolves it. A second pass catches a second wall
        // touched at the same time, and a pass with no contact ends the loop early.
        if(!this.playerClimbing && !this.tongueFreezing) {
            boolean stuckInWall = false;
            
            for(int pass = 2; pass > 0; pass--) {
                int from = playerCurrentTileY - 1;
                int to = playerCurrentTileY + 1;
                int fromX = playerCurrentTileX - 1;
                int toX = playerCurrentTileX + 1;
                
                if(from < 0) {
                    from = 0;
                }
                if(to >= this.parent.levelHeight) {
                    to = this.parent.levelHeight - 1;
                }
                
                if(fromX < 0) {
                    fromX = 0;
                }
                if(toX >= this.parent.levelWidth) {
                    toX = this.parent.levelWidth - 1;
                }
                
                int cellY = from << 16;
                int rowStartX = fromX << 16;
                
                int leastDistance = Integer.MAX_VALUE;
                boolean cornerCollision = false;
                int normalX = 0;
                int normalY = 0;
                int fixX = 0;
                int fixY = 0;
                boolean collision = false;
                
                for(int yIt = from; yIt <= to; yIt++) {
                    int rowOffset = yIt << this.parent.levelWidthShift;
                    int cellX = rowStartX;
                    for(int xIt = fromX; xIt <= toX; xIt++) {
                        int offset = rowOffset + xIt;
                        short metadata = metadataLayer[offset];
                        
                        // Collectable in this cell
                        if((metadata & META_COLLECTABLE_MASK) != 0) {
                            int centerX = (xIt << 16) + 32768;
                            int centerY = (yIt << 16) + 32768;
                            
                            int toCenterX = centerX - this.playerX;
                            int toCenterY = centerY - this.playerY;
                            if((int)((long)toCenterX * toCenterX + (long)toCenterY * toCenterY >> 16) < COLLECTABLE_PLUS_PLAYER_RADIUS_SQ_FP) {
                                this.checkForCollectable(offset);
                            }
                        }
                        
                        // Solid cell
                        if((metadata & META_COLLISION_MASK) != 0) {
                            int attempts = 10;
                            int closestX;
                            int closestY;
                            int diffX;
                            int diffY;
                            int distSqrd;
                            do {
                                closestX = this.playerX;
                                closestY = this.playerY;
                                
                                if(this.playerX < cellX) {
                                    closestX = cellX;
                                }
                                
                                if(this.playerX > cellX + TILE_EDGE_LENGTH_FP) {
                                    closestX = cellX + TILE_EDGE_LENGTH_FP;
                                }
                                
                                if(this.playerY < cellY) {
                                    closestY = cellY;
                                }
                                
                                if(this.playerY > cellY + TILE_EDGE_LENGTH_FP) {
                                    closestY = cellY + TILE_EDGE_LENGTH_FP;
                                }
                                
                                diffX = closestX - this.playerX;
                                diffY = closestY - this.playerY;
                                
                                distSqrd = (int)((long)diffX * diffX + (long)diffY * diffY >> 16);
                                
                                // Player center is inside the cell, push it back along the velocity
                                if(distSqrd == 0) {
                                    int speed = TongaMath.sqrt((int)((long)playerVelX * playerVelX + (long)playerVelY * playerVelY >> 16));
                                    if(speed < 64) {
                                        speed = 64;
                                    }
                                    
                                    long dirX = ((long)playerVelX << 16) / speed;
                                    long dirY = ((long)playerVelY << 16) / speed;
                                    
                                    this.playerX -= (int)(dirX * 24576L >> 16);
                                    this.playerY -= (int)(dirY * 24576L >> 16);
                                    
                                    this.playerOldX = this.playerX;
                                    this.playerOldY = this.playerY;
                                    stuckInWall = true;
                                }
                                
                                attempts--;
                            } while(distSqrd == 0 && attempts > 0);
                            
                            // 36864 is 0.75 squared in 16.16, so this checks for a contact within
                            // the player radius.
                            if(distSqrd < PLAYER_RADIUS_SQ_FP) {
                                // If only diffX is nonzero, the nearest point is on a left or
                                // right face, and if only diffY is nonzero it is on a top or
                                // bottom face. Otherwise it is a corner.
                                boolean horizontal = diffX != 0 && diffY == 0;
                                boolean vertical = diffX == 0 && diffY != 0;
                                
                                if(horizontal) {
                                    // The overlap along the axis is centre + radius*sign(diffX) -
                                    // face. For example, playerX 688128 (10.5 tiles) against a
                                    // cell at 720896 gives 16384, so handleCollision moves the
                                    // player left by a quarter tile to sit exactly 0.75 from the
                                    // face.
                                    int travel = this.playerX + (diffX >> 31 | 1) * PLAYER_RADIUS_FP - closestX;
                                    int sign = travel >> 31;
                                    int absTravel = (travel >>> 31) + (travel ^ sign);
                                    if(absTravel > 0 && absTravel < leastDistance) {
                                        leastDistance = absTravel;
                                        normalX = sign | 1;
                                        normalY = 0;
                                        cornerCollision = false;
                                        this.lastCollisionOffset = offset;
                                        collision = true;
                                    }
                                } else if(vertical) {
                                    int travel = this.playerY + (diffY >> 31 | 1) * PLAYER_RADIUS_FP - closestY;
                                    int sign = travel >> 31;
                                    int absTravel = (travel >>> 31) + (travel ^ sign);
                                    if(absTravel > 0 && absTravel < leastDistance) {
                                        leastDistance = absTravel;
                                        normalX = 0;
                                        normalY = sign | 1;
                                        cornerCollision = false;
                                        this.lastCollisionOffset = offset;
                                        collision = true;
                                    }
                                } else if(diffX != 0 && diffY != 0) {
                                    // Bit 1 is set when the corner is above the centre and bit 0
                                    // when it is to the left. The result picks which of the cell's
                                    // four corners is touched.
                                    int quadrant = diffY >>> 30 & 2 | diffX >>> 31;
                                    int openEdges = 0;
                                    // Corner data exists only when bits 7..8 equal 1. Otherwise
                                    // openEdges stays 0 and corners never resolve, leaving the
                                    // face contacts to handle them. Bits 9..12 mark closed edges:
                                    // up, down, left, right.
                                    if((metadata & META_EXTRADATATYPE_MASK) >> META_EXTRADATATYPE_SHIFT == META_EXTRADATATYPE_TILE_LINKS) {
                                        int edges = (metadata & META_EXTRADATA_MASK) >> META_EXTRADATA_SHIFT;
                                        int materialToCheck = (metadata & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
                                        // For materials 3, 4 and 9, a neighbour of the same group
                                        // also closes the shared edge, so joined blocks of them
                                        // don't snag on internal corners.
                                        if(materialToCheck == MATERIAL_ICE_WATER_FLOW_LEFT || materialToCheck == MATERIAL_ICE_WATER_FLOW_RIGHT || materialToCheck == MATERIAL_BREAKING_WALL) {
                                            for(int direction = 3; direction >= 0; direction--) {
                                                int neighbourOffset = 1;
                                                switch(direction) {
                                                case 0:
                                                    neighbourOffset = -this.parent.levelWidth;
                                                    break;
                                                case 1:
                                                    neighbourOffset = this.parent.levelWidth;
                                                    break;
                                                case 2:
                                                    neighbourOffset = -1;
                                                    break;
                                                default:
                                                    break;
                                                }
                                                
                                                int neighbourMaterial = (metadataLayer[offset + neighbourOffset] & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
                                                if(neighbourMaterial == MATERIAL_ICE_WATER_FLOW_LEFT || neighbourMaterial == MATERIAL_ICE_WATER_FLOW_RIGHT || neighbourMaterial == MATERIAL_BREAKING_WALL) {
                                                    edges |= 1 << direction;
                                                }
                                            }
                                        }
                                        
                                        openEdges = edges ^ META_EXTRADATA_MASK_SHIFTED_DOWN;
                                    }
                                    
                                    int cornerEdges = 0;
                                    // Maps each corner to its two meeting edges. Corner 0
                                    // (top-left) gives up and left (5), top-right gives up and
                                    // right (9), bottom-left gives down and left (6), bottom-right
                                    // gives down and right (10).
                                    switch(quadrant) {
                                    case 0:
                                        cornerEdges = 5;
                                        break;
                                    case 1:
                                        cornerEdges = 9;
                                        break;
                                    case 2:
                                        cornerEdges = 6;
                                        break;
                                    case 3:
                                        cornerEdges = 10;
                                        break;
                                    default:
                                        break;
                                    }
                                    
                                    // The corner is resolved only if both its edges are open and
                                    // it is nearer than the best face contact, compared as squared
                                    // 16.16 values.
                                    if((openEdges & cornerEdges) == cornerEdges && distSqrd < (long)leastDistance * leastDistance >> 16) {
                                        // The floor keeps the norm, which is used as a divisor,
                                        // away from zero.
                                        if(distSqrd < MIN_DIST_SQ_FOR_DIV) {
                                            distSqrd = MIN_DIST_SQ_FOR_DIV;
                                        }
                                        
                                        int norm = TongaMath.sqrt(distSqrd);
                                        // Pushes the player out along the centre-to-corner
                                        // direction until it is a full radius away. The bounce
                                        // normal points from the corner back to the player.
                                        int pushout = PLAYER_RADIUS_FP - norm;
                                        int dirX = (int)(((long)diffX << 16) / norm);
                                        int dirY = (int)(((long)diffY << 16) / norm);
                                        fixX = (int)((long)dirX * pushout >> 16);
                                        fixY = (int)((long)dirY * pushout >> 16);
                                        cornerNormalX = -dirX;
                                        cornerNormalY = -dirY;
                                        leastDistance = pushout;
                                        normalY = 0;
                                        normalX = 0;
                                        cornerCollision = true;
                                        this.lastCollisionOffset = offset;
                                        collision = true;
                                    }
                                } else {
                                    stuckInWall = true;
                                }
                            }
                        }
                        cellX += TILE_EDGE_LENGTH_FP;
                    }
                    
                    cellY += TILE_EDGE_LENGTH_FP;
                }
                
                if(collision && leastDistance < Integer.MAX_VALUE && leastDistance > 0) {
                    // The return value reports a trampoline bounce and is reused as the trigger
                    // for limitPlayerVelocity.
                    boolean bounced = this.handleCollision(cornerCollision, fixX, fixY, cornerNormalX, cornerNormalY, leastDistance, normalX, normalY, playerVelX, playerVelY, false);
                    if(bounced) {
                        trampolineBounced = bounced;
                    }
                }
                
                if(!collision) {
                    break;
                }
            }
            
            // After 15 consecutive stuck frames the player snaps to the last position from a frame
            // that was not stuck, with zero velocity. Past 50 frames it dies.
            if(stuckInWall) {
                this.consecutiveCollisionFrames++;
                if(this.consecutiveCollisionFrames <= PHYSICS_MAX_CONSECUTIVE_COLLISION_FRAMES_FOR_DEATH) {
                    if(this.consecutiveCollisionFrames > PHYSICS_MAX_CONSECUTIVE_COLLISION_FRAMES_FOR_POS_RESTORE) {
                        this.playerOldX = this.playerX = this.lastGoodX;
                        this.playerOldY = this.playerY = this.lastGoodY;
                    }
                } else {
                    this.dead = true;
                }
            } else {
                this.consecutiveCollisionFrames = 0;
                this.lastGoodX = this.playerX;
                this.lastGoodY = this.playerY;
            }
        }
        
        if(type == MATERIAL_EXIT) {
            this.exitTouched = true;
        }
        
        boolean inWaterFlag = true;
        if(type < MATERIAL_WATER_FIRST || type > MATERIAL_WATER_LAST) {
            inWaterFlag = false;
        }
        
        // Limit the velocity when entering water or after a bounce
        if(inWaterFlag != this.playerInWater && inWaterFlag || trampolineBounced) {
            this.limitPlayerVelocity(trampolineBounced, type, graphicsLayer[playerCurrentTileX + (playerCurrentTileY << this.parent.levelWidthShift)]);
        }
        
        this.playerInWater = inWaterFlag;
        if(this.playerInWater) {
            this.playerUnderwaterCounter++;
            if(this.playerUnderwaterCounter >= UNDERWATER_DEATH_TIME) {
                this.dead = true;
            } else {
                if(this.playerUnderwaterCounter >= UNDERWATER_HURT_TIME) {
                    if(this.playerUnderwaterCounter == UNDERWATER_HURT_TIME) {
                        this.tongaSound.playSound(SFX_HURT);
                    }
                    this.playerDrowning = true;
                }
            }
        } else {
            this.playerUnderwaterCounter = 0;
            this.playerDrowning = false;
            // Attaching the tongue cancels the water grace period at once, while free flight lets
            // it count down.
            if(this.tongueAttached) {
                this.playerInWaterCounter = 0;
            } else {
                if(this.playerInWaterCounter <= 0) {
                } else {
                    this.playerInWaterCounter--;
                }
            }
        }
        
        // Decrease hurt counter if it's above zero
        if(this.playerHurtImageFramesLeft > 0) {
            this.playerHurtImageFramesLeft--;
        }
        
        // Decrease the counter that keeps the player from getting hurt
        if(this.ignoreHitFrames > 0) {
            this.ignoreHitFrames--;
        }
        
        // When detached, the crosshair sweeps freely. When attached, it is set to the rope's
        // angle, mirrored about the facing axis, and clamped on land. The sweep direction follows
        // the swing, so it continues naturally after release.
        if(!this.tongueAttached) {
            // Update crosshair angle
            this.updateCrosshair();
        } else {
            int crosshairAngleLast = this.crosshairAngle;
            this.crosshairAngle = TongaMath.atan2(-this.tongueVecY, this.tongueVecX);
            
            this.reflectCrosshairAngle();
            
            if(!this.playerInWater && this.playerInWaterCounter == 0) {
                this.clampCrosshairAngle();
            }
            
            this.crosshairAngleDirection = (this.crosshairAngle - crosshairAngleLast) >> 31 | 1;
        }
        
        // If player has a bonus active, decrement counter
        if(this.bonusFramesLeft > 0) {
            // Bonus 0 runs down twice as fast in water. When bonus 2 expires, a player stuck by it
            // is released and facing resets.
            this.bonusFramesLeft--;
            
            if(this.playerInWater && this.activeBonus == BONUS_WEIGHT) {
                this.bonusFramesLeft--;
            }
            
            if(this.bonusFramesLeft <= 0) {
                if(this.activeBonus == BONUS_STICKY) {
                    this.playerStuckOnSurface = false;
                    this.facingDirection = 0;
                }
                
                this.activeBonus = BONUS_NONE;
            }
        }
        
        // Create tear particles if the player is hurt or if the tongue is frozen
        if(this.playerHurtImageFramesLeft > 0 && this.playerHurtImageFramesLeft % PARTICLE_TEAR_FREQUENCY == 0 || this.tongueFreezing && this.tongueFreezingAmount % PARTICLE_TEAR_FREQUENCY == 0) {
            this.createTearParticles(playerVelX, playerVelY);
        }
    }
    
    /**
     * Spawns seven particles in a ring around the player. Each inherits the player's velocity plus
     * an outward push in the direction of its offset.
     */
    private final void createTearParticles(int vecX, int vecY) {
        this.parent.createParticle(this.playerX - 32768, this.playerY - 32768, vecX - 4096, vecY - 4096, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX + 32768, this.playerY - 32768, vecX + 4096, vecY - 4096, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX, this.playerY - 47104, vecX, vecY - 5888, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX - 47104, this.playerY, vecX - 5888, vecY, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX + 47104, this.playerY, vecX + 5888, vecY, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX - 32768, this.playerY + 32768, vecX - 4096, vecY + 4096, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
        this.parent.createParticle(this.playerX + 32768, this.playerY + 32768, vecX + 4096, vecY + 4096, PARTICLE_TYPE_TEAR, PARTICLE_TEAR_AGE);
    }
    
    /**
     * Wraps the angle once into [base, base+411774), then keeps it in [base+34314, base+171573]
     * while reversing the sweep at each end. For facing 0, angle 200000 snaps to 171573 heading
     * down, 350000 snaps to 34314 heading up, and 100000 is left alone.
     */
    private final void clampCrosshairAngle() {
        int baseAngle = CROSSHAIR_ANGLE_OFFSET[this.facingDirection];
        
        if(this.crosshairAngle < baseAngle) {
            this.crosshairAngle += FP_TWO_PI;
        } else if(this.crosshairAngle >= baseAngle + FP_TWO_PI) {
            this.crosshairAngle -= FP_TWO_PI;
        }
        
        int lower = baseAngle + MIN_CROSSHAIR_ANGLE;
        int middle = baseAngle + MAX_CROSSHAIR_ANGLE;
        int upper = baseAngle + 308831;
        
        if(this.crosshairAngle >= middle && this.crosshairAngle <= upper) {
            this.crosshairAngleDirection = -1;
            this.crosshairAngle = middle;
        } else if(this.crosshairAngle <= lower || this.crosshairAngle > upper) {
            this.crosshairAngleDirection = 1;
            this.crosshairAngle = lower;
        }
    }
    
    /**
     * Mirrors the angle about base + 102943. For facing 0, angle 0 becomes 205886.
     */
    private final void reflectCrosshairAngle() {
        int n = 2 * (CROSSHAIR_ANGLE_OFFSET[this.facingDirection] + FP_HALF_PI);
        this.crosshairAngle = n - this.crosshairAngle;
    }
    
    /**
     * On land, once the water grace has expired, or while stuck, the sweep steps 4800 and is
     * clamped. Otherwise it steps 6400 freely. Java % keeps the sign, so a negative angle stays
     * negative after the wrap.
     */
    private final void updateCrosshair() {
        int clamped;
        if(!this.playerInWater && this.playerInWaterCounter == 0 || this.playerStuckOnSurface || this.playerStuckOnStickySurface) {
            clamped = 1;
        } else {
            clamped = 0;
        }
        
        this.crosshairAngle += this.crosshairAngleDirection * (clamped == 0 ? CROSSHAIR_ANGLE_WATER_SPEED : CROSSHAIR_ANGLE_SPEED);
        if(clamped != 0) {
            this.clampCrosshairAngle();
        }
        this.crosshairAngle %= FP_TWO_PI;
    }
    
    /**
     * Caps speed by rewriting the old position. speedSqrd is the raw square of 16.16 deltas, so
     * the thresholds are squared raw speeds: 4900000000 is 70000², and 104857600 is 10240².
     */
    private final void limitPlayerVelocity(boolean bounced, int type, byte graphics) {
        int vecXNorm = this.playerX - this.playerOldX;
        int vecYNorm = this.playerY - this.playerOldY;
        long speedSqrd = (long)vecXNorm * vecXNorm + (long)vecYNorm * vecYNorm;
        // After a trampoline bounce, any speed over 70000 is rescaled to exactly 70000 along the
        // same direction.
        if(bounced) {
            if(speedSqrd > PHYSICS_MAX_VELOCITY_SQ_Q32) {
                int normalized = TongaMath.sqrt((int)(speedSqrd >> 16));
                long vecXNorm2 = ((long)vecXNorm << 16) / normalized;
                long vecYNorm2 = ((long)vecYNorm << 16) / normalized;
                this.playerOldX = this.playerX - (int)(vecXNorm2 * PHYSICS_MAX_VELOCITY >> 16);
                this.playerOldY = this.playerY - (int)(vecYNorm2 * PHYSICS_MAX_VELOCITY >> 16);
            }
        } else {
            // On entering water, a speed over 10240 is cut to 24576/65536, or 0.375. For example,
            // 20000 becomes 7500. On graphics 54..58 this also spawns two fixed splash particles
            // and four at random angles in [0, 205887).
            if(speedSqrd > PHYSICS_WATER_SURFACE_VELOCITY_THRESHOLD_SQ_Q32) {
                this.playerOldX = this.playerX - (int)(vecXNorm * (long)PHYSICS_WATER_SURFACE_VELOCITY_MODIFIER >> 16);
                this.playerOldY = this.playerY - (int)(vecYNorm * (long)PHYSICS_WATER_SURFACE_VELOCITY_MODIFIER >> 16);
                if(graphics == 54 || graphics >= 55 && graphics <= 58) {
                    this.parent.createParticle(this.playerX - 32768, this.playerY - 32768, -4096, -4096, PARTICLE_TYPE_SPLASH, PARTICLE_SPLASH_AGE);
                    this.parent.createParticle(this.playerX + 32768, this.playerY - 32768, 4096, -4096, PARTICLE_TYPE_SPLASH, PARTICLE_SPLASH_AGE);
                    for(int i = 3; i >= 0; i--) {
                        int randAngle = (this.random.nextInt() & 255) * FP_PI >> 8;
                        this.parent.createParticle(this.playerX, this.playerY, TongaMath.cos(randAngle) >> 3, -TongaMath.sin(randAngle) >> 3, PARTICLE_TYPE_SPLASH, PARTICLE_SPLASH_AGE);
                    }
                }
            }
            
            // These are set only on the water-entry path, so a trampoline bounce leaves the flow
            // and grace counter unchanged.
            this.waterFlowDirection = 2 * (type - 1) - 1;
            this.playerInWaterCounter = WATER_COUNTER_FRAMES;
        }
    }
    
    /**
     * A thin platform is material 0 or 5 with bits 7..8 equal to 1 and neither its up nor its down
     * edge closed. With checkY, the player climbs onto it if the two rows above are free across
     * the columns the player's width covers around tongueEndPointX. Columns beyond the level's
     * side edges are not scanned.
     */
    private final boolean checkForThinPlatform(int x, int y, int tongueEndPointX, int tongueVecX, boolean checkY) {
        boolean isThinPlatform = false;
        
        if(x >= 0 && x < this.parent.levelWidth && y >= 0 && y < this.parent.levelHeight) {
            int offset = x + (y << this.parent.levelWidthShift);
            short metadata = metadataLayer[offset];
            int material = (metadata & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
            
            boolean isCorrectType = false;
            if(material == MATERIAL_DEFAULT || material == MATERIAL_SLIPPERY) {
                isCorrectType = true;
            } else {
                isCorrectType = false;
            }
            
            if(isCorrectType && ((metadata & META_EXTRADATATYPE_MASK) >> META_EXTRADATATYPE_SHIFT == META_EXTRADATATYPE_TILE_LINKS && ((metadata & META_EXTRADATA_MASK) >> META_EXTRADATA_SHIFT & (META_EXTRADATA_TILE_LINK_UP_MASK | META_EXTRADATA_TILE_LINK_DOWN_MASK)) == 0)) {
                isThinPlatform = true;
                if(checkY && y >= 2) {
                    boolean canClimb = true;
                    
                    // Check that the two rows above the platform are free around the tongue end point
                    int centerTileX = tongueEndPointX >> 16;
                    // The offsets are -1, 0 or +1 columns, depending on whether 0.75 tile either
                    // side of the end point crosses a tile boundary.
                    int leftOffset = (tongueEndPointX - PLAYER_RADIUS_FP >> 16) - centerTileX;
                    int rightOffset = (tongueEndPointX + PLAYER_RADIUS_FP >> 16) - centerTileX;
                    int fromX = x > 0 ? leftOffset : 0;
                    int toX = x < this.parent.levelWidth - 1 ? rightOffset : 0;
                    for(int dx = fromX; dx <= toX; dx++) {
                        int row = 0;
                        int rowOffset = -this.parent.levelWidth;
                        while(row < 2) {
                            if((metadataLayer[offset + dx + rowOffset] & META_COLLISION_MASK) != 0) {
                                canClimb = false;
                                break;
                            }
                            row++;
                            rowOffset -= this.parent.levelWidth;
                        }
                    }
                    
                    if(canClimb) {
                        this.tongueAttached = false;
                        this.playerClimbing = true;
                        // Frames needed to rise at 14745 per frame to 1.25 tiles above the
                        // platform top. For example, from 3 tiles below the top this is
                        // 278528/14745, or 18 frames. The horizontal gap to the anchor is spread
                        // evenly over those frames.
                        this.playerClimbingCounter = (this.playerY - ((y << 16) - PLAYER_RADIUS_FP - 32768)) / CLIMBING_SPEED_FP;
                        this.playerClimbingShiftSpeed = tongueVecX / this.playerClimbingCounter;
                    }
                }
            }
        }
        
        return isThinPlatform;
    }
    
    /**
     * Splits velocity into a normal part and a tangential part and rebuilds it from material
     * factors. For a face contact, dirX/dirY is the integer push direction and the normal is -dir
     * scaled to 65536. For a corner, normalX/Y already hold a 16.16 unit normal. A forced call
     * uses material -1 with factors of 40000.
     */
    private final boolean handleCollision(boolean cornerCollision, int fixX, int fixY, int normalX, int normalY, int distance, int dirX, int dirY,
            int velX, int velY, boolean forced) {
        boolean bounced = false;
        int normalVel;
        if(!cornerCollision && !forced) {
            fixX = distance * dirX;
            fixY = distance * dirY;
            int negDirX = -dirX;
            int negDirY = -dirY;
            normalVel = velX * negDirX + velY * negDirY;
            normalX = negDirX << 16;
            normalY = negDirY << 16;
        } else {
            normalVel = (int)((long)velX * normalX + (long)velY * normalY >> 16);
        }
        
        long absNormalVel = (normalVel >>> 31) + (normalVel ^ normalVel >> 31);
        
        // bounce is the normal component turned to point out of the surface, and slide is what
        // remains. Landing on a floor at (1000, 3000) gives a bounce of (0, -3000) and a slide of
        // (1000, 0).
        int bounceX = (int)(normalX * absNormalVel >> 16);
        int bounceY = (int)(normalY * absNormalVel >> 16);
        
        int slideX = velX + bounceX;
        int slideY = velY + bounceY;
        
        short metadata = 0;
        int climbable = 0;
        
        int material;
        long friction;
        long bounciness;
        if(forced) {
            material = -1;
            friction = 40000L;
            bounciness = 40000L;
        } else {
            metadata = metadataLayer[this.lastCollisionOffset];
            material = (metadata & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
            friction = this.parent.materialFriction[material];
            bounciness = this.parent.materialBounciness[material];
            // 609 has bits 0, 5, 6 and 9 set, so only those materials can be stuck to.
            climbable = MATERIAL_STICK_MASK >> material & 1;
        }
        
        switch(material) {
        case MATERIAL_ICE_WATER_FLOW_LEFT:
        case MATERIAL_ICE_WATER_FLOW_RIGHT:
            // With bonus 0 a speed above about 17173 breaks materials 3 and 4, and the water rule
            // below is skipped. Without it they break only when hit from below while in water
            // (dirY == -1 means the cell is above).
            if(this.activeBonus == BONUS_WEIGHT) {
                if((long)velX * velX + (long)velY * velY > PHYSICS_ICE_COLLAPSE_THRESHOLD_SQ_Q32) {
                    this.parent.destroyMaterialInCell(this.lastCollisionOffset);
                }
                break;
            }
            if(this.playerInWater && dirY == -1) {
                this.parent.destroyMaterialInCell(this.lastCollisionOffset);
            }
            break;
        case MATERIAL_STICKY: // Sticky surface
            // Bit 14 marks top and bottom faces and bit 13 marks side faces as active. Corners
            // never stick.
            if(!cornerCollision && (dirY != 0 && (metadata & META_MATERIAL_SPECIFIC_VERTICAL_MASK) != 0 || dirX != 0 && (metadata & META_MATERIAL_SPECIFIC_HORIZONTAL_MASK) != 0)) {
                this.playerStuckOnStickySurface = true;
            }
            break;
        case MATERIAL_BOUNCY: // Trampoline
            // A side hit on a trampoline behaves like material 0. Top, bottom and corner hits
            // animate it and report a bounce.
            if(!cornerCollision && dirY == 0) {
                friction = this.parent.materialFriction[MATERIAL_DEFAULT];
                bounciness = this.parent.materialBounciness[MATERIAL_DEFAULT];
                break;
            }
            this.parent.animateTrampoline(this.lastCollisionOffset);
            bounced = true;
            break;
        case MATERIAL_BREAKING_WALL: // Weakspot surface
            // A speed above about 9915 breaks the cell, prevents sticking to it, and stops an
            // extending tongue.
            if((long)velX * velX + (long)velY * velY > PHYSICS_BREAKING_WALL_COLLAPSE_THRESHOLD_SQ_Q32) {
                this.parent.tongaSound.playSound(SFX_BREAK_WALL);
                this.parent.destroyMaterialInCell(this.lastCollisionOffset);
                climbable = 0;
                this.tongueExtending = false;
            }
            break;
        case MATERIAL_SMALL_SPIKE:
            if(!cornerCollision && (dirY != 0 && (metadata & META_MATERIAL_SPECIFIC_VERTICAL_MASK) != 0 || dirX != 0 && (metadata & META_MATERIAL_SPECIFIC_HORIZONTAL_MASK) != 0)) {
                // On active faces the bounce becomes the full unit normal, a push of one tile per
                // frame before bounciness. A second hit while the hurt image is still showing
                // kills. Otherwise the player gets 37 invulnerable frames and 125 hurt frames.
                bounceX = normalX;
                bounceY = normalY;
                if(this.ignoreHitFrames == 0) { // Check if the player can get hurt
                    this.ignoreHitFrames = IGNORE_HIT_FRAMES;
                    if(this.playerHurtImageFramesLeft > 0) {
                        this.dead = true;
                    }
                    this.playerHurtImageFramesLeft = PLAYER_HURT_DURATION; // Player was hurt by spiked material
                    this.parent.tongaSound.playSound(SFX_HURT);
                }
                this.parent.createParticle(this.playerX, this.playerY, -normalX >> 4, -normalY >> 4, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
            }
            break;
        case MATERIAL_BIG_SPIKE:
            this.dead = true;
            break;
        case MATERIAL_EXIT:
            this.exitTouched = true;
            break;
        default:
            break;
        }
        
        // Stick to the surface
        if(climbable == 1 && (this.playerStuckOnStickySurface || this.activeBonus == BONUS_STICKY && !cornerCollision)) {
            bounciness = 0L;
            friction = 0L;
            this.playerStuckOnSurface = true;
            this.tongueAttached = false;
            this.connectedToNPC = -1;
            
            int negDirY = -dirY;
            int negDirX = -dirX;
            
            this.facingDirection = negDirY + (negDirY >>> 31) | negDirX + (negDirX >>> 31) | (negDirX & 1) << 1;
        }
        
        // Bonus 0 scales friction and bounce to about 46%, except that trampolines keep their
        // bounce. Bonus 1 on land boosts bounce by about 1.53, except on spikes.
        if(this.activeBonus == BONUS_WEIGHT) {
            friction = (int)(friction * PHYSICS_WEIGHT_BONUS_FRICTION_MODIFIER >> 16);
            if(material != MATERIAL_BOUNCY) {
                bounciness = (int)(bounciness * PHYSICS_WEIGHT_BONUS_BOUNCINESS_MODIFIER >> 16);
            }
        } else if(this.activeBonus == BONUS_SUPERBALL && material != MATERIAL_SMALL_SPIKE && !this.playerInWater) {
            bounciness = (int)(bounciness * PHYSICS_SUPERBALL_BONUS_BOUNCINESS_MODIFIER >> 16);
        }
        
        // friction and bounciness are 16.16 fractions of the tangential and normal velocity that
        // survive. For example, bounciness 32768 turns a bounce of -3000 into -1500.
        int frictionX = (int)(slideX * friction >> 16);
        int frictionY = (int)(slideY * friction >> 16);
        
        int bounceVelX = (int)(bounceX * bounciness >> 16);
        int bounceVelY = (int)(bounceY * bounciness >> 16);
        
        // Handle actual bouncing / new velocities
        this.playerX -= fixX;
        this.playerY -= fixY;
        this.playerOldX = this.playerX - bounceVelX - frictionX;
        this.playerOldY = this.playerY - bounceVelY - frictionY;
        
        return bounced;
    }
    
    private final void handleTongueIntersection(int vecX, int vecY) {
        // The sign of the rope-by-velocity cross product says which way the player is swinging. It
        // then picks which corner of the hit tile the rope wraps on, from the parent's reported
        // edge.
        int cross = (int)((long)this.tongueVecY * vecX - (long)this.tongueVecX * vecY >> 47);
        int edge = (this.parent.tongueIntersectionReturnEdge - cross) & 3;
        
        // Edges 0..3 map clockwise to the top-left, top-right, bottom-right and bottom-left
        // corners. The point sits one unit outside the tile, so the new rope segment stays clear
        // of it. For example, tile (3,5) with edge 2 gives 4*65536+1, 6*65536+1.
        this.parent.tongueIntersectionReturnX = (this.parent.tongueIntersectionReturnTileX << 16) - 1 + ((edge >> 1 ^ edge) & 1) * 65538;
        this.parent.tongueIntersectionReturnY = (this.parent.tongueIntersectionReturnTileY << 16) - 1 + (edge >> 1 & 1) * 65538;
        
        // A hit that reports the current NPC and end point is the anchor itself and is ignored.
        if(this.parent.tongueIntersectionConnectedToNPCReturn != this.connectedToNPC || this.parent.tongueIntersectionReturnX != this.tongueEndPointX || this.parent.tongueIntersectionReturnY != this.tongueEndPointY) {
            if(this.parent.tongueIntersectionConnectedToCollectableReturn != -1 || this.parent.tongueIntersectionConnectedToNPCReturn != -1 || this.tongueStaticSegmentCount >= 6 || this.connectedToNPC != -1) {
                // Hitting a different NPC, or wrapping a seventh time, releases the tongue. A
                // hostile NPC (type 3 in bits 14..16) also hurts the player unless it is
                // invulnerable. Crossing a collectable while keeping the same anchor collects it.
                if(this.parent.tongueIntersectionConnectedToNPCReturn != this.connectedToNPC || this.tongueStaticSegmentCount >= TONGUE_MAX_SEGMENTS) {
                    if(this.parent.tongueIntersectionConnectedToNPCReturn >= 0) { // Connected to an NPC?
                        // Get the type of the NPC; a hostile one hurts the player
                        if((this.parent.npcInfos[this.parent.tongueIntersectionConnectedToNPCReturn] & NPC_TYPE_MASK) >> NPC_TYPE_SHIFT == NPC_TYPE_ICE_SPIKE && this.ignoreHitFrames == 0) {
                            this.ignoreHitFrames = IGNORE_HIT_FRAMES;
                            if(this.playerHurtImageFramesLeft > 0) {
                                this.dead = true;
                            }
                            
                            this.playerHurtImageFramesLeft = PLAYER_HURT_DURATION;
                            this.parent.tongaSound.playSound(SFX_HURT);
                        } else {
                            this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                        }
                    }
                    
                    this.tongueStaticSegmentCount = 0;
                    
                    this.tongueAttached = false;
                    this.connectedToNPC = -1;
                    
                    this.parent.createParticle(this.parent.tongueIntersectionReturnX, this.parent.tongueIntersectionReturnY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                } else {
                    if(this.parent.tongueIntersectionConnectedToCollectableReturn != -1) {
                        this.parent.handleCollectable(this.parent.tongueIntersectionConnectedToCollectableReturn, this);
                    }
                }
            } else {
                // 1: the tongue is cut off, 2: the tongue freezes
                int result = 0;
                int offs = (this.parent.tongueIntersectionReturnTileY << this.parent.levelWidthShift) + this.parent.tongueIntersectionReturnTileX;
                // Materials 3, 4 and 13 cut the rope. Material 8 in season 3 freezes it, and
                // 10..12 cut it and hurt. Anything else becomes a new wrap point.
                int dataValue = (metadataLayer[offs] >> META_MATERIAL_SHIFT) & META_MATERIAL_MASK_SHIFTED_DOWN;
                
                switch(dataValue) {
                case MATERIAL_ICE_WATER_FLOW_LEFT:
                case MATERIAL_ICE_WATER_FLOW_RIGHT:
                case MATERIAL_WATER_DROP:
                    this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                    result = 1;
                    break;
                case MATERIAL_METAL:
                    if(this.parent.season == SEASON_WINTER) {
                        result = 2;
                    }
                    break;
                case MATERIAL_SMALL_SPIKE:
                case MATERIAL_BIG_SPIKE:
                case MATERIAL_ICE_SPIKE:
                    result = 1;
                    
                    if(this.ignoreHitFrames == 0) { // Check if the player can get hurt
                        this.ignoreHitFrames = IGNORE_HIT_FRAMES;
                        if(this.playerHurtImageFramesLeft > 0) {
                            this.dead = true;
                        }
                        
                        this.playerHurtImageFramesLeft = PLAYER_HURT_DURATION;
                        this.parent.tongaSound.playSound(SFX_HURT);
                    }
                    
                    break;
                default:
                    break;
                }
                
                if(result == 1) {
                    this.tongueAttached = false;
                    this.connectedToNPC = -1;
                    this.parent.createParticle(this.parent.tongueIntersectionReturnX, this.parent.tongueIntersectionReturnY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                } else {
                    if(result == 2) {
                        // handleTongueAttaching re-reads the same intersection results, so the
                        // frozen attachment is built at this hit point.
                        this.handleTongueAttaching();
                        this.parent.createParticle(this.parent.tongueIntersectionReturnX, this.parent.tongueIntersectionReturnY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                    } else {
                        // The count is incremented before writing, so entry 0 keeps the anchor and
                        // the new bend goes after the existing ones. The sign is reset to 0 so the
                        // next frame samples which side of it the rope lies on.
                        this.tongueStaticSegmentCount++;
                        int i2 = this.tongueStaticSegmentCount << 2;
                        
                        this.tongueStaticSegments[i2++] = this.parent.tongueIntersectionReturnX;
                        this.tongueStaticSegments[i2++] = this.parent.tongueIntersectionReturnY;
                        this.tongueStaticSegments[i2++] = this.parent.tongueIntersectionReturnTileX;
                        this.tongueStaticSegments[i2] = this.parent.tongueIntersectionReturnTileY;
                        
                        this.connectedToNPC = -1;
                        this.tongueBendSign = 0;
                        
                        this.tongueEndPointX = this.parent.tongueIntersectionReturnX;
                        this.tongueEndPointY = this.parent.tongueIntersectionReturnY;
                        this.tongueEndPointTileX = this.parent.tongueIntersectionReturnTileX;
                        this.tongueEndPointTileY = this.parent.tongueIntersectionReturnTileY;
                        this.tongueEndPointOnMapEdge = false;
                        
                        this.tongueVecX = this.tongueEndPointX - this.playerX;
                        this.tongueVecY = this.tongueEndPointY - this.playerY;
                        
                        this.tongueLength = TongaMath.sqrt((int)((long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16));
                    }
                }
            }
        }
    }
    
    /**
     * Acts on the parent's last intersectTongue results. A plain tile attaches unless its material
     * rejects it: 3 and 4 bounce off and break in water, 8 freezes in season 3, 10..12 bounce off
     * and hurt, and 13 bounces off. An NPC attaches only if its type bits are 0. A collectable is
     * handled and the tongue keeps flying.
     */
    private final void handleTongueAttaching() {
        if(this.parent.tongueIntersectionConnectedToNPCReturn == -1 && this.parent.tongueIntersectionConnectedToCollectableReturn == -1) {
            this.tongueEndPointX = this.parent.tongueIntersectionReturnX;
            this.tongueEndPointY = this.parent.tongueIntersectionReturnY;
            this.tongueEndPointTileX = this.parent.tongueIntersectionReturnTileX;
            this.tongueEndPointTileY = this.parent.tongueIntersectionReturnTileY;
            
            if(this.tongueEndPointTileX >= 0 && this.tongueEndPointTileX < this.parent.levelWidth && this.tongueEndPointTileY >= 0 && this.tongueEndPointTileY < this.parent.levelHeight) {
                this.tongueEndPointOnMapEdge = false;
            } else {
                this.tongueEndPointOnMapEdge = true;
            }
            
            if(!this.tongueEndPointOnMapEdge) {
                int mdValue = metadataLayer[this.tongueEndPointTileX + (this.tongueEndPointTileY << this.parent.levelWidthShift)];
                int dataValue = (mdValue & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
                
                switch(dataValue) {
                case MATERIAL_ICE_WATER_FLOW_LEFT:
                case MATERIAL_ICE_WATER_FLOW_RIGHT:
                    if(this.playerInWater) {
                        this.parent.destroyMaterialInCell(this.tongueEndPointTileX + (this.tongueEndPointTileY << this.parent.levelWidthShift));
                    }
                    this.tongueExtending = false;
                    this.showTongue = true;
                    this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                    break;
                case MATERIAL_METAL:
                    if(this.parent.season == SEASON_WINTER) {
                        this.tongueAttached = true;
                        this.tongueFreezing = true;
                        this.tongueFreezingAmount = 16;
                        this.parent.tongaSound.playSound(SFX_FREEZE_TONGUE);
                    } else {
                        this.showTongue = true;
                        this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                    }
                    
                    this.tongueExtending = false;
                    this.parent.createParticle(this.tongueEndPointX, this.tongueEndPointY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                    break;
                case MATERIAL_SMALL_SPIKE:
                case MATERIAL_BIG_SPIKE:
                case MATERIAL_ICE_SPIKE:
                    if(this.ignoreHitFrames == 0) { // Check if the player can get hurt
                        this.ignoreHitFrames = IGNORE_HIT_FRAMES;
                        if(this.playerHurtImageFramesLeft > 0) {
                            this.dead = true;
                        }
                        
                        this.playerHurtImageFramesLeft = PLAYER_HURT_DURATION;
                        this.parent.tongaSound.playSound(SFX_HURT);
                    }
                    this.parent.createParticle(this.tongueEndPointX, this.tongueEndPointY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                    
                    this.tongueExtending = false;
                    this.showTongue = true;
                    
                    break;
                case MATERIAL_WATER_DROP:
                    this.parent.createParticle(this.tongueEndPointX, this.tongueEndPointY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                    
                    this.tongueExtending = false;
                    this.showTongue = true;
                    
                    this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                    
                    break;
                    
                default:
                    this.parent.tongaSound.playSound(SFX_SHOOT_TONGUE);
                    break;
                }
            }
        } else if(this.parent.tongueIntersectionConnectedToNPCReturn != -1) {
            if(((this.parent.npcInfos[this.parent.tongueIntersectionConnectedToNPCReturn] & NPC_TYPE_MASK) >> NPC_TYPE_SHIFT) != NPC_TYPE_NON_VIOLENT) { // If the tongue can't stick to this NPC, show a particle and don't stick
                this.parent.createParticle(this.parent.npcReturnX, this.parent.npcReturnY, 0, 0, PARTICLE_TYPE_IMPACT, PARTICLE_IMPACT_AGE);
                this.tongueExtending = false;
                this.showTongue = true;
                return;
            }
            
            this.connectedToNPC = this.parent.tongueIntersectionConnectedToNPCReturn;
            this.tongueEndPointX = this.parent.npcReturnX;
            this.tongueEndPointY = this.parent.npcReturnY;
        } else if(this.parent.tongueIntersectionConnectedToCollectableReturn != -1) {
            this.parent.handleCollectable(this.parent.tongueIntersectionConnectedToCollectableReturn, this);
            return;
        }
        
        this.tongueVecX = this.tongueEndPointX - this.playerX;
        this.tongueVecY = this.tongueEndPointY - this.playerY;
        
        // showTongue marks a rejected hit. Only when it is clear is the anchor written and the
        // rope length set to the exact distance.
        if(!this.showTongue) {
            if(!this.tongueFreezing) {
                this.tongueStaticSegments[0] = this.tongueEndPointX;
                this.tongueStaticSegments[1] = this.tongueEndPointY;
                this.tongueStaticSegments[2] = this.tongueEndPointTileX;
                this.tongueStaticSegments[3] = this.tongueEndPointTileY;
                
                this.tongueStaticSegmentCount = 0;
                this.tongueAttached = true;
                this.tongueExtending = false;
                
                this.tongueLength = TongaMath.sqrt((int)((long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16));
            } else {
                // A frozen tongue stores the anchor and a tip 16/128 of the way toward the player
                // as two entries. The hanging block in update skips frozen tongues, so this tip is
                // moved only by the freezing step.
                int fx = this.tongueEndPointX + (int)((long)(-this.tongueVecX) * this.tongueFreezingAmount >> TONGUE_FREEZING_FRAMES_SHIFT);
                int fy = this.tongueEndPointY + (int)((long)(-this.tongueVecY) * this.tongueFreezingAmount >> TONGUE_FREEZING_FRAMES_SHIFT);
                
                this.tongueStaticSegments[0] = this.tongueEndPointX;
                this.tongueStaticSegments[1] = this.tongueEndPointY;
                this.tongueStaticSegments[2] = this.tongueEndPointTileX;
                this.tongueStaticSegments[3] = this.tongueEndPointTileY;
                this.tongueStaticSegments[4] = fx;
                this.tongueStaticSegments[5] = fy;
                this.tongueStaticSegments[6] = this.tongueEndPointTileX;
                this.tongueStaticSegments[7] = this.tongueEndPointTileY;
                
                this.tongueStaticSegmentCount = 1;
                this.tongueAttached = true;
                this.tongueExtending = false;
                
                this.tongueVecX = fx - this.playerX;
                this.tongueVecY = fy - this.playerY;
                
                this.tongueLength = TongaMath.sqrt((int)((long)this.tongueVecX * this.tongueVecX + (long)this.tongueVecY * this.tongueVecY >> 16));
            }    
        }
    }
    
    /**
     * Scans collectable records in order. The low 14 bits of each record hold its metadata offset,
     * and the first match is handled. No match does nothing.
     */
    private final void checkForCollectable(int collectableOffs) {
        int index = 0;
        while(index < this.parent.collectableInfoCount) {
            if((this.parent.collectableInfos[index] & POSITION_MASK) == collectableOffs) {
                this.parent.handleCollectable(index, this);
                return;
            }
            index++;
        }
    }
}
