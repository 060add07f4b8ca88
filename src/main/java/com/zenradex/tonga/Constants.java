/*
 * Holds the game's shared compile-time constants in one interface. They cover screen and game
 * state ids, image, sound and font indices, fixed-point maths values, physics tuning, UI layout
 * sizes and colours. They also define the bit-field layouts that pack a tile position and several
 * small flags into one int. Most layout groups are chained: each field's shift is the previous
 * shift plus the previous width, and its mask is (1 << bits) - 1 moved up by the shift. Changing
 * one width therefore moves every later field in that group. Several counts and sizes must agree
 * with each other, such as seasons times levels per season, and these pairings are noted where
 * they occur.
 */
package com.zenradex.tonga;

/**
 * Every field here is implicitly public static final and initialised with a constant expression,
 * so Java copies the value into each class that reads it. After editing a value, every class that
 * uses it must be recompiled, or it keeps the old number. Classes that implement this interface
 * can use the names without the Constants prefix.
 */
interface Constants
{
	// - CONSTANTS ------------------------------------------------------------------------------------------------

	public static final int    INGAME_EXIT_DELAY                              = 2000;
	public static final int    OUTRO_EXIT_DELAY                               = 2000;
	
	/**
	 * MAX_SEASONS times LEVELS_PER_SEASON is 4 × 4 = 16, which equals MAX_LEVELS and LEVEL_COUNT.
	 * Changing any one of these four without the others breaks that agreement.
	 */
	public static final int    MAX_SEASONS                                    = 4;
	public static final int    MAX_LEVELS                                     = 16;
	public static final int    LEVELS_PER_SEASON                              = 4;
	public static final int    MAX_MULTIPLAYER_VS_LEVELS                      = 4;
	public static final int    MAX_UPDATE_LOGICS_PER_FRAME                    = 1;
	
	/**
	 * The screen update modes are distinct small values 0 to 2, not bit flags, so a variable of
	 * this kind holds exactly one mode at a time.
	 */
	public static final int    UPDATE_SCREEN_DEFAULT                          = 0;
	public static final int    UPDATE_SCREEN_ONLY_BLANK                       = 1;
	public static final int    UPDATE_SCREEN_PRE_EXERCISE_INGAME              = 2;
	
	/**
	 * Matches MAX_BACKGROUND_RECTANGLE_COLOR_COUNT and MAX_FOREGROUND_RECTANGLE_COLOR_COUNT
	 * further down, all 5.
	 */
	public static final int    MAX_SEASON_BACKGROUND_RECT_COLORS              = 5;
	
    public static final int    ANIMATION_MAIN_MENU_CLOUD_COUNT                = 10;
    /**
     * The three tick marks are ordered: the scroll starts at 2000 and ends at 4000, and the whole
     * animation ends at 4500. The scroll therefore spans 2000 ticks, with 500 more after it. Keep
     * START below END and END at or below ANIMATION_MAIN_MENU_END_TICK.
     */
    public static final int    ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_START_TICK                    = 2000;
    public static final int    ANIMATION_MAIN_MENU_BACKGROUND_SCROLL_END_TICK                      = 4000;
    public static final int    ANIMATION_MAIN_MENU_END_TICK                   = 4500;
    /**
     * The frame count of 2 matches the two-image pairs IMAGE_LOSE_TONGO_FRAME1/2 (16, 17) and
     * IMAGE_WIN_TONGO_FRAME1/2 (18, 19), whose ids are consecutive.
     */
    public static final int    ANIMATION_SCORE_CALCULATION_TONGO_FRAMES       = 2;
    public static final int    ANIMATION_SCORE_CALCULATION_TONGO_SPEED        = 9;
    public static final int    ANIMATION_GAME_COMPLETED_PRESENT_FLICKED_SPEED = 9;
	
	/**
	 * Season ids run 0 to 3 without gaps, all below MAX_SEASONS (4), so a season value can index
	 * an array of MAX_SEASONS entries directly.
	 */
	public static final byte   SEASON_SPRING                                  = 0;
	public static final byte   SEASON_SUMMER                                  = 1;
	public static final byte   SEASON_AUTUMN                                  = 2;
	public static final byte   SEASON_WINTER                                  = 3;

	/**
	 * These offsets line up with the single-player states. STATE_GAME_SINGLE_PLAYER (10) plus
	 * STATE_ADDER_GAME_FAILURE (1) is 11, which is STATE_GAME_SINGLE_PLAYER_FAILURE. Plus
	 * STATE_ADDER_GAME_SUCCESS (2) it is 12, which is STATE_GAME_SINGLE_PLAYER_SUCCESS.
	 * Renumbering those three states must keep them consecutive.
	 */
	public static final byte   STATE_ADDER_GAME_FAILURE                       = 1;
	public static final byte   STATE_ADDER_GAME_SUCCESS                       = 2;

	/**
	 * -1 lies outside every real state id (0 to 33), so it can stand for "no previous state"
	 * without colliding with one.
	 */
	public static final byte   STATE_NO_PREVIOUS_STATE                        = -1;
	/**
	 * The state ids are unique but not contiguous: 6–8, 13–19, 23 and 28–30 are unused, and the
	 * highest is 33. An array indexed by state would need 34 slots, not one per named state.
	 */
	public static final byte   STATE_LOAD_GLOBAL_DATA                         = 0;
	public static final byte   STATE_AUDIO_QUERY                              = 1;
	public static final byte   STATE_MENU_MAIN                                = 2;
	public static final byte   STATE_MENU_HELP                                = 3;
	public static final byte   STATE_MENU_SELECT_SEASON                       = 4;
	public static final byte   STATE_MENU_SELECT_LEVEL                        = 5;
	public static final byte   STATE_LOAD_SINGLE_PLAYER                       = 9;
	/**
	 * Base of the single-player trio 10, 11, 12 that the STATE_ADDER values step through.
	 */
	public static final byte   STATE_GAME_SINGLE_PLAYER                       = 10;
	public static final byte   STATE_GAME_SINGLE_PLAYER_FAILURE               = 11;
	public static final byte   STATE_GAME_SINGLE_PLAYER_SUCCESS               = 12;
	public static final byte   STATE_MENU_LOCAL_HIGH_SCORES                   = 20;
	public static final byte   STATE_MENU_SUBMIT_HIGH_SCORES                  = 21;
	public static final byte   STATE_MENU_OPTIONS                             = 22;
	public static final byte   STATE_MENU_ABOUT                               = 24;
	public static final byte   STATE_MENU_VOLUME                              = 25;
	public static final byte   STATE_OUTRO                                    = 26;
	public static final byte   STATE_EXIT                                     = 27;
	public static final byte   STATE_MENU_SEASON_COMPLETED                    = 31;
	public static final byte   STATE_MENU_GAME_COMPLETED                      = 32;
	public static final byte   STATE_HIDDEN_SCREEN                            = 33;

	// ingame states
	public static final byte   STATE_INGAME_INTRO_SCREEN_PAUSED               = 0;
	public static final byte   STATE_INGAME_RUNNING                           = 1;
	public static final byte   STATE_INGAME_PAUSED                            = 2;
	public static final byte   STATE_INGAME_EXITING                           = 3;

	// midlet states
	public static final int    MIDLET_NOT_PAUSED                              = -1;
	public static final int    MIDLET_PAUSED_INGAME                           = 0;

	// online connection state
	public static final byte   STATE_ONLINE_CONNECTING                         = 0;
    public static final byte   STATE_ONLINE_NO_NETWORK_CONNECTION              = 1;
	public static final byte   STATE_ONLINE_INVALID_AUTH_TOKEN                 = 2;
	public static final byte   STATE_ONLINE_SERVER_ERROR                       = 3;
	
	// ingame exit methods
	public static final byte   INGAME_EXIT_METHOD_LEVEL_FINISHED              = 0;
	public static final byte   INGAME_EXIT_METHOD_TIME_OVER                   = 1;
	public static final byte   INGAME_EXIT_METHOD_PLAYER_DEAD                 = 2;

    public static final byte   MENU_OPTIONS_AUDIO                             = 0;

	/**
	 * Image ids run 0 to 22 with no gaps, and IMAGE_COUNT (23) is one past the last. A new image
	 * needs the next free id and an IMAGE_COUNT raised by one, or arrays sized by the count will
	 * be too short.
	 */
	public static final byte   IMAGE_ZENRADEX_LOGO                              = 0;
	/**
	 * The font images follow a pattern. For FONT_PLAIN (0) and FONT_BOLD (1), the letters image is
	 * 1 + 2 × font (1 or 3) and the accents image is 2 + 2 × font (2 or 4).
	 */
	public static final byte   IMAGE_FONT_LETTERS_PLAIN                       = 1;
	public static final byte   IMAGE_FONT_ACCENTS_PLAIN                       = 2;
	public static final byte   IMAGE_FONT_LETTERS_BOLD                        = 3;
	public static final byte   IMAGE_FONT_ACCENTS_BOLD                        = 4;

	public static final byte   IMAGE_MENU_PARTS                               = 5;
	public static final byte   IMAGE_SCORE_LIST_PARTS                         = 6;
	public static final byte   IMAGE_PARTICLES                                = 7;
	public static final byte   IMAGE_MISC                                     = 8;

	public static final byte   IMAGE_PLAYER_1                                 = 9;
	public static final byte   IMAGE_PLAYER_2                                 = 10;
	public static final byte   IMAGE_HABBO_LOGO                               = 11;
	public static final byte   IMAGE_TONGO_LOGO                               = 12;

	public static final byte   IMAGE_MAIN_MENU_BACKGROUND                     = 13;
	public static final byte   IMAGE_CREATURES_LOGO                           = 14;

	public static final byte   IMAGE_CLOUD                                    = 15;
	/**
	 * Each animation has two consecutive ids, so frame n (0 or 1) of the lose pair is
	 * IMAGE_LOSE_TONGO_FRAME1 + n, matching ANIMATION_SCORE_CALCULATION_TONGO_FRAMES.
	 */
	public static final byte   IMAGE_LOSE_TONGO_FRAME1                        = 16;
	public static final byte   IMAGE_LOSE_TONGO_FRAME2                        = 17;
	public static final byte   IMAGE_WIN_TONGO_FRAME1                         = 18;
	public static final byte   IMAGE_WIN_TONGO_FRAME2                         = 19;

	public static final byte   IMAGE_BADGE                                    = 20;
	public static final byte   IMAGE_CHARLOTTE                                = 21;
	public static final byte   IMAGE_PRESENT                                  = 22;

	/**
	 * Equals the highest image id plus one, for sizing image tables.
	 */
	public static final byte   IMAGE_COUNT                                    = 23;

	/**
	 * Part ids form a separate numbering from image ids and start again at 0. They index pieces
	 * inside a parts image, not the image table.
	 */
	public static final int    IMAGE_PART_LIST_TITLE                          = 0;
	public static final int    IMAGE_PART_LIST_TOP                            = 1;
	public static final int    IMAGE_PART_LIST_MIDDLE                         = 2;
	public static final int    IMAGE_PART_LIST_BOTTOM                         = 3;
	public static final int    IMAGE_PART_LIST_CURSOR                         = 4;
	public static final int    IMAGE_PART_LIST_DIMMED                         = 5;
	public static final int    IMAGE_PART_LIST_ARROW_UP                       = 6;
	public static final int    IMAGE_PART_LIST_ARROW_DOWN                     = 7;
	public static final int    IMAGE_PART_LIST_MARK                           = 8;

	/**
	 * The score-list parts continue the same numbering at 9, straight after the list parts end at
	 * 8, so both sets share one array.
	 */
	public static final int    IMAGE_PART_SCORE_LIST_TOP_LEFT                 = 9;
	public static final int    IMAGE_PART_SCORE_LIST_TOP_RIGHT                = 10;
	public static final int    IMAGE_PART_SCORE_LIST_BOTTOM_LEFT              = 11;
	public static final int    IMAGE_PART_SCORE_LIST_BOTTOM_RIGHT             = 12;
	public static final int    IMAGE_PART_SCORE_LIST_ARROW_LEFT               = 13;
	public static final int    IMAGE_PART_SCORE_LIST_ARROW_RIGHT              = 14;

	/**
	 * One past the last part id (14), for sizing the part table.
	 */
	public static final int    IMAGE_PART_COUNT                               = 15;

	// bounds
	public static final int    BOUNDS_X                                       = 0;
	public static final int    BOUNDS_Y                                       = 1;
	public static final int    BOUNDS_WIDTH                                   = 2;
	public static final int    BOUNDS_HEIGHT                                  = 3;

	// music indices & values
	public static final byte   DEFAULT_AUDIO_VOLUME                           = 3;
	public static final byte   MAX_AUDIO_VOLUME                               = 10;
	/**
	 * -1 marks an unknown or unsupported audio format, outside the valid types 0 to 2.
	 */
	public static final byte   AUDIO_TYPE_INVALID                             = -1;
	public static final byte   AUDIO_TYPE_MIDI                                = 0;
	public static final byte   AUDIO_TYPE_TONE                                = 1;
	public static final byte   AUDIO_TYPE_WAV                                 = 2;

	/**
	 * Sound-effect ids run 0 to 9 without gaps, and SFX_COUNT (10) is one past the last. A new
	 * effect needs the next id and a larger count.
	 */
	public static final byte   SFX_BREAK_WALL                                 = 0;
	public static final byte   SFX_LEVEL_FINISHED                             = 1;
	public static final byte   SFX_GAME_OVER                                  = 2;
	public static final byte   SFX_NEW_HIGH_SCORE                             = 3;
	public static final byte   SFX_COLLECT_BONUS                              = 4;
	public static final byte   SFX_SHOOT_TONGUE                               = 5;
	public static final byte   SFX_EAT_CANDY                                  = 6;
	public static final byte   SFX_HURT                                       = 7;
	public static final byte   SFX_FREEZE_TONGUE                              = 8;
	public static final byte   SFX_FIREWORKS                                  = 9;
	public static final byte   SFX_COUNT                                      = 10;

	/**
	 * There is a single music track, id 0, so MUSIC_COUNT is 1.
	 */
	public static final byte   MUSIC_MAIN_THEME                               = 0;
	public static final byte   MUSIC_COUNT                                    = 1;

	/**
	 * There are 33 states to load globally
	 */
	public static final byte   STATECOUNT_LOAD_GLOBAL_DATA                    = 33;	
	
	/**
	 * There are 11 states to load for a game
	 */
	public static final byte   STATECOUNT_LOAD_GAME                           = 11;

	/**
	 * Zero extra loading states, so adding this count to a load total leaves it unchanged.
	 */
	public static final byte   STATECOUNT_ADD_PRE_EXERCISE                    = 0;
	
	// misc
	public static final int    TEXT_FIELD_INVALID_INDEX                       = -1;
	public static final long   CHEAT_UNLOCK_HALF_OF_LEVELS                    = 46416587405091L;
	public static final long   CHEAT_UNLOCK_ALL_LEVELS                        = 46420915729955L;
	public static final long   CHEAT_CLEAR_PROFILE                            = 46390800758563L;
	public static final long   CHEAT_LEVEL_FAILED_VIA_TIME_OVER               = 46399373979939L;

	/**
	 * Fixed-point values use 16 fractional bits. FP_ONE is 1 << 16 = 65536, representing 1.0, and
	 * FP_HALF is 65536 >> 1 = 32768, representing 0.5. An int in this format holds whole parts
	 * from -32768 to 32767.
	 */
	public static final int    FP_BITS                                        = 16;
	public static final int    FP_ONE                                         = 1 << Constants.FP_BITS;
	public static final int    FP_HALF                                        = Constants.FP_ONE >>  1;
	
	/**
	 * 3.14159265 × 65536 = 205887.4, which rounds to 205887. FP_TWO_PI is exactly 2 × 205887 =
	 * 411774, and FP_HALF_PI is 205887 / 2 = 102943.5, truncated to 102943.
	 */
	public static final int    FP_TWO_PI                                      = 411774;     // fixed point 2.0 * pi number
	public static final int    FP_PI                                          = 205887;     // fixed point 1.0 * pi number
	public static final int    FP_HALF_PI                                     = 102943;     // fixed point 0.5 * pi number
	public static final int    SINE_MUL_OPT                                   = 10430;

	/**
	 * Integer division gives 1000 / 40 = 25 logic updates per second.
	 */
	public static final int    LOGIC_FPS                                      = 1000 / 40;
	/**
	 * 1000 / 25 = 40 ms between logic updates. Because LOGIC_FPS was itself derived from 40, the
	 * two divisions give back 40 exactly only while 40 divides 1000 evenly.
	 */
	public static final int    LOGIC_INTERVAL_MS                              = 1000 / Constants.LOGIC_FPS;

	/**
	 * 0x1BD is 445 in decimal.
	 */
	public static final int    MIN_DIST_SQ_FOR_DIV                            = 0x1BD;

	/**
	 * The collision pass is repeated twice per update.
	 */
	public static final int    PHYSICS_COLLISION_ITERATIONS                   = 2;
	/**
	 * 65535 is FP_ONE - 1, so as a 16.16 factor it is just below 1.0 and shrinks a value by
	 * 1/65536 each time it is applied.
	 */
	public static final int    PHYSICS_DAMPING                                = 65535;
	/**
	 * 768 is 768 / 65536 ≈ 0.0117 of FP_ONE. The tongue-attached value of 568 is smaller, so the
	 * pull is weaker while the tongue holds.
	 */
	public static final int    PHYSICS_GRAVITY                                = 768;
	public static final int    PHYSICS_GRAVITY_TONGUE_ATTACHED                = 568;
	/**
	 * 70000 is about 1.068 × FP_ONE.
	 */
	public static final int    PHYSICS_MAX_VELOCITY                           = 70000;
	/**
	 * 70000 × 70000 = 4,900,000,000, which exceeds the int maximum of 2,147,483,647. Both operands
	 * are cast to long before multiplying so the product does not wrap. Q32 in the name reflects
	 * that squaring a 16.16 value leaves 32 fractional bits.
	 */
	public static final long   PHYSICS_MAX_VELOCITY_SQ_Q32                    = (long)Constants.PHYSICS_MAX_VELOCITY * (long)Constants.PHYSICS_MAX_VELOCITY;
	/**
	 * Negative, the opposite sign to PHYSICS_GRAVITY (768) and larger in size. Added together, 768
	 * + (-1152) = -384.
	 */
	public static final int    PHYSICS_WATER_BUOYANCY                         = -1152;
	/**
	 * A smaller negative amount than PHYSICS_WATER_BUOYANCY, for use alongside the weight bonus.
	 */
	public static final int    PHYSICS_WATER_BUOYANCY_WEIGHT_BONUS            = -512;
	/**
	 * 32768 equals FP_HALF, so as a 16.16 factor it is 0.5.
	 */
	public static final int    PHYSICS_LEVEL_BOUNDARY_BOUNCINESS              = 32768;
	public static final int    PHYSICS_WATER_FLOW_SPEED                       = 100;

	/**
	 * The default bounciness of 32768 is FP_HALF (0.5). The default friction of 36000 is 36000 /
	 * 65536 ≈ 0.549 of FP_ONE.
	 */
	public static final int    PHYSICS_DEFAULT_BOUNCINESS                     = 32768;
	public static final int    PHYSICS_DEFAULT_FRICTION                       = 36000;
	
	/**
	 * 100000 is above FP_ONE (≈ 1.526 as a 16.16 factor), unlike the other bounciness values,
	 * which are all below 1.0. Its friction of 32768 is FP_HALF.
	 */
	public static final int    PHYSICS_BOUNCY_SURFACE_BOUNCINESS              = 100000;
	public static final int    PHYSICS_BOUNCY_SURFACE_FRICTION                = 32768;
	
	/**
	 * Ice has the lowest bounciness here, 10000 ≈ 0.153. Its friction of 65000 is the closest of
	 * these to FP_ONE (≈ 0.992).
	 */
	public static final int    PHYSICS_ICE_BOUNCINESS                         = 10000;
	public static final int    PHYSICS_ICE_FRICTION                           = 65000;
	/**
	 * Compared in squared form, so no square root is needed. 294912000 is exactly 3 ×
	 * PHYSICS_BREAKING_WALL_COLLAPSE_THRESHOLD_SQ_Q32 (98304000), so ice needs three times the
	 * squared speed of a breaking wall, about 1.73 times the speed. Both values stay below the int
	 * maximum, unlike PHYSICS_MAX_VELOCITY_SQ_Q32.
	 */
	public static final int    PHYSICS_ICE_COLLAPSE_THRESHOLD_SQ_Q32          = 294912000;
	
	/**
	 * Breaking walls use FP_HALF (32768) for both bounciness and friction.
	 */
	public static final int    PHYSICS_BREAKING_WALL_BOUNCINESS               = 32768;
	public static final int    PHYSICS_BREAKING_WALL_FRICTION                 = 32768;
	/**
	 * Squared-speed threshold, one third of the ice threshold.
	 */
	public static final int    PHYSICS_BREAKING_WALL_COLLAPSE_THRESHOLD_SQ_Q32 = 98304000;
	
	/**
	 * Same 0.5 (FP_HALF) pair as breaking walls.
	 */
	public static final int    PHYSICS_SMALL_SPIKE_BOUNCINESS                 = 32768;
	public static final int    PHYSICS_SMALL_SPIKE_FRICTION                   = 32768;
		
	/**
	 * Metal: 24000 ≈ 0.366 bounciness and 50000 ≈ 0.763 friction as 16.16 factors.
	 */
	public static final int    PHYSICS_METAL_BOUNCINESS                       = 24000;
	public static final int    PHYSICS_METAL_FRICTION                         = 50000;

	/**
	 * 104857600 is 10240 squared, and 10240 / 65536 = 0.15625, so this squared threshold
	 * corresponds to a speed of 0.15625 in fixed point.
	 */
	public static final int    PHYSICS_WATER_SURFACE_VELOCITY_THRESHOLD_SQ_Q32 = 104857600;
	/**
	 * 24576 / 65536 = 0.375 of FP_ONE.
	 */
	public static final int    PHYSICS_WATER_SURFACE_VELOCITY_MODIFIER         = 24576;
	
	/**
	 * 30000 / 65536 ≈ 0.458 of FP_ONE for both weight-bonus modifiers. The superball modifier of
	 * 100000 is above FP_ONE (≈ 1.526).
	 */
	public static final int    PHYSICS_WEIGHT_BONUS_FRICTION_MODIFIER              = 30000;
	public static final int    PHYSICS_WEIGHT_BONUS_BOUNCINESS_MODIFIER            = 30000;
	public static final int    PHYSICS_SUPERBALL_BONUS_BOUNCINESS_MODIFIER         = 100000;
	
	/**
	 * Player-on-player contacts use 40000 ≈ 0.610 of FP_ONE for both values.
	 */
	public static final int    PHYSICS_PLAYER_PLAYER_BOUNCINESS                      = 40000;
	public static final int    PHYSICS_PLAYER_PLAYER_FRICTION                        = 40000;
	
	/**
	 * The restore limit (15 frames) is below the death limit (50), so the restore step is reached
	 * first. Keep POS_RESTORE smaller than DEATH to preserve that order.
	 */
	public static final int    PHYSICS_MAX_CONSECUTIVE_COLLISION_FRAMES_FOR_POS_RESTORE = 15;
	public static final int    PHYSICS_MAX_CONSECUTIVE_COLLISION_FRAMES_FOR_DEATH       = 50;
	
	/**
	 * Both flicker rates are 4, so bonus text and exit text blink at the same rate.
	 */
	public static final int    BONUS_TEXT_FLICKER_SPEED                       = 4;
	public static final int    INGAME_EXIT_TEXT_FLICKER_SPEED                 = 4;

	/**
	 * A 110 × 62 box. With the padding on both sides, the inner area is 110 − 2 × 5 = 100 wide and
	 * 62 − 2 × 3 = 56 high.
	 */
	public static final int    TEXT_SCREEN_WIDTH                              = 110;
	public static final int    TEXT_SCREEN_HEIGHT                             = 62;
	public static final int    TEXT_SCREEN_PADDING_X                          = 5;
	public static final int    TEXT_SCREEN_PADDING_Y                          = 3;

	public static final int    LIST_MARK_OFFSET_X                             = 8;

	/**
	 * The edge offsets, SCORE_LIST_MIDDLE_SPACING and SCORE_LIST_ARROW_OFFSET_X all derive from
	 * this width of 2. Changing it shifts every one of them together.
	 */
	public static final int    SCORE_LIST_EDGE_WIDTH                          = 2;
	public static final int    SCORE_LIST_EDGE_OFFSET_X                       = Constants.SCORE_LIST_EDGE_WIDTH;
	public static final int    SCORE_LIST_EDGE_OFFSET_Y                       = Constants.SCORE_LIST_EDGE_WIDTH;

	/**
	 * With MAX_AUDIO_VOLUME bars at 6 + 2 = 8 pixels each, a full slider spans 10 × 8 − 2 = 78
	 * pixels when no spacing follows the last bar.
	 */
	public static final int    VOLUME_SLIDER_BAR_WIDTH                        = 6;
	public static final int    VOLUME_SLIDER_BAR_SPACING                      = 2;
	
	public static final int    TONGO_LOGO_OFFSET_Y                            = 1;
	public static final int    MENU_OFFSET_Y                                  = 4;
	public static final int    SOFTKEY_HORIZONTAL_SPACING                     = 6;
	public static final int    SOFTKEY_BAR_HEIGHT                             = 19;
	
	/**
	 * The half length is 17 >> 1 = 8. The shift truncates, so an odd edge length loses its half
	 * pixel.
	 */
	public static final int    PLAYER_HURT_IMAGE_EDGE_LENGTH                  = 17;
	public static final int    PLAYER_HURT_IMAGE_EDGE_HALF_LENGTH             = Constants.PLAYER_HURT_IMAGE_EDGE_LENGTH >> 1;
	public static final int    PLAYER_HURT_IMAGE_POS_X                        = 95;
	public static final int    PLAYER_HURT_IMAGE_POS_Y                        = 42;
	
	/**
	 * Half of 10 is 5, exact. The crosshair's y is tied to PLAYER_HURT_IMAGE_POS_Y (42), so moving
	 * the hurt image moves the crosshair row too.
	 */
	public static final int    CROSSHAIR_IMAGE_EDGE_LENGTH                    = 10;
	public static final int    CROSSHAIR_IMAGE_EDGE_HALF_LENGTH               = Constants.CROSSHAIR_IMAGE_EDGE_LENGTH >> 1;
	public static final int    CROSSHAIR_IMAGE_Y                              = Constants.PLAYER_HURT_IMAGE_POS_Y;
	
	public static final int    GAME_LOADING_ZENRADEX_LOGO_OFFSET_Y              = 75;
	public static final int    OUTRO_HABBO_LOGO_OFFSET_Y                      = 56;
	public static final int    OUTRO_TEXT_OFFSET_Y                            = 7;	
	
	/**
	 * The loading bar is a 128 × 7 pixel box.
	 */
	public static final int    LOADING_BAR_WIDTH                              = 128;
	public static final int    LOADING_BAR_HEIGHT                             = 7;
	
	/**
	 * The top, middle and bottom bars share the width 158, so the score-list rows line up
	 * vertically.
	 */
	public static final int    SCORE_LIST_TOP_BAR_WIDTH                       = 158;
	public static final int    SCORE_LIST_TOP_BAR_HEIGHT                      = 19;
	public static final int    SCORE_LIST_NAME_BAR_WIDTH                      = 105;
	public static final int    SCORE_LIST_NAME_BAR_HEIGHT                     = 17;
	public static final int    SCORE_LIST_SCORE_BAR_WIDTH                     = 55;
	public static final int    SCORE_LIST_SCORE_BAR_HEIGHT                    = 17;
	public static final int    SCORE_LIST_MIDDLE_BAR_WIDTH                    = 158;
	public static final int    SCORE_LIST_MIDDLE_BAR_HEIGHT                   = 26;
	/**
	 * Rows in the middle section are separated by the edge width, 2 pixels.
	 */
	public static final int    SCORE_LIST_MIDDLE_SPACING                      = Constants.SCORE_LIST_EDGE_WIDTH;
	public static final int    SCORE_LIST_BOTTOM_BAR_WIDTH                    = 158;
	public static final int    SCORE_LIST_BOTTOM_BAR_HEIGHT                   = 19;
    public static final int    SCORE_LIST_MENU_OFFSET_Y                       = 4;
	
	public static final int    SCORE_LIST_TEXT_OFFSET_X                       = 7;
	public static final int    SCORE_LIST_NAME_OFFSET_X                       = 17;
	public static final int    SCORE_LIST_SCORE_OFFSET_X                      = 110;
	/**
	 * SCORE_LIST_EDGE_OFFSET_X (2) + 3 = 5 pixels from the left.
	 */
	public static final int    SCORE_LIST_ARROW_OFFSET_X                      = Constants.SCORE_LIST_EDGE_OFFSET_X + 3;
	
	public static final int    LEVEL_INTRO_TEXT_PADDING                       = 4;
	public static final int    LEVEL_INTRO_TEXT_SPACING                       = 8;

	public static final int    COMMON_TEXT_PADDING                            = 4;

	/**
	 * Colours are packed 0xAARRGGBB. Every colour here has alpha 0xFF except
	 * COLOR_GAME_COMPLETED_BG.
	 */
	public static final int    COLOR_TONGUE                                   = 0xFFCC3333;
	public static final int    COLOR_TONGUE_EDGE                              = 0xFF881100;
	public static final int    COLOR_FREEZING_TONGUE                          = 0xFF8888FF;
	public static final int    COLOR_FREEZING_TONGUE_EDGE                     = 0xFF444499;
	public static final int    COLOR_SOFTKEY_BAR_EDGE                         = 0xFF000000;
	public static final int    COLOR_SOFTKEY_BAR_BACKGROUND                   = 0xFF223333;
	public static final int    COLOR_UI_BACKGROUND                            = 0xFF1199CC;
	public static final int    COLOR_MENUITEM                                 = 0xFF888888;
	public static final int    COLOR_MENUITEM_SELECTED                        = 0xFFBBBBBB;
	public static final int    COLOR_LOADING_BACKGROUND                       = 0xFF000000;
	public static final int    COLOR_AUDIO_QUERY_BACKGROUND                   = 0xFF000000;
	public static final int    COLOR_ABOUT_BACKGROUND                         = 0xFF000000;
	public static final int    COLOR_OUTRO_BACKGROUND                         = 0xFF000000;

	public static final int    COLOR_LOADING_BAR_OUTLINE                      = 0xFF888888;
	public static final int    COLOR_SCORE_LIST_BOX_EDGE                      = 0xFF220000;
	
	public static final int    COLOR_SCORE_LIST_TOP_BG_COLOR                  = 0xFFAA2222;
	public static final int    COLOR_SCORE_LIST_NAME_BG_COLOR                 = 0xFFFFDDBB;
	public static final int    COLOR_SCORE_LIST_SCORE_BG_COLOR                = 0xFFFFFFFF;
	public static final int    COLOR_SCORE_LIST_BOTTOM_BG_COLOR               = 0xFFAA2222;
	
	public static final int    COLOR_LEVEL_INTRO_TEXT_BACKGROUND              = 0xFF1199CC;
	
	public static final int    COLOR_AUDIO_VOLUME_BAR_OFF                     = 0xFF000000;
	public static final int    COLOR_AUDIO_VOLUME_BAR_ON                      = 0xFFFFFFFF;
    
    /**
     * The alpha byte is 0, unlike the other colours. Its RGB part is black, and it is fully
     * transparent only where the alpha channel is honoured.
     */
    public static final int    COLOR_GAME_COMPLETED_BG                        = 0x00000000;

	// - OBJECTS ----------------------------------------------------------------------------------------------------

	public static final byte   FONT_PLAIN                                     = 0;
	public static final byte   FONT_BOLD                                      = 1;
	public static final byte   FONT_COUNT                                     = 2;

	/**
	 * A tile edge of 10 pixels corresponds to TILE_EDGE_LENGTH_FP (FP_ONE). A player diameter of
	 * 15 pixels is therefore 1.5 tiles, matching PLAYER_DIAMETER_FP = 1.5 × FP_ONE.
	 */
	public static final int    TILE_EDGE_LENGTH_PX                            = 10;
	public static final int    PLAYER_DIAMETER_PX                             = 15;
	public static final int    NPC_EDGE_LENGTH_PX                             = 14;
	public static final int    COLLECTABLE_EDGE_LENGTH_PX                     = 14;
	public static final int    BACKGROUND_TILE_EDGE_LENGTH_PX                 = 20;
	
	/**
	 * 10 >> 1 = 5 pixels.
	 */
	public static final int    TILE_EDGE_LENGTH_HALF_PX                       = Constants.TILE_EDGE_LENGTH_PX >> 1;
	
	/**
	 * A shift of 5 matches 2^5 = 32 = PLAYER_ROTATION_FRAMES. The exiting shift of 14 is far
	 * larger.
	 */
	public static final int    PLAYER_ROTATION_FRAMES_SHIFT                   = 5;
	public static final int    PLAYER_ROTATION_FRAMES_SHIFT_EXITING           = 14;
	public static final int    PLAYER_ROTATION_FRAMES                         = 32;
	
	public static final int    CROSSHAIR_DISTANCE                             = 20;

	/**
	 * One tile edge is exactly FP_ONE, so fixed-point positions count in tiles, with 16 fractional
	 * bits.
	 */
	public static final int    TILE_EDGE_LENGTH_FP                            = Constants.FP_ONE;
	/**
	 * 3 << 14 = 49152 = 0.75 × FP_ONE, so the NPC radius is three quarters of a tile.
	 */
	public static final int    NPC_RADIUS_FP                                  = 3 << (Constants.FP_BITS - 2);
	/**
	 * The squared radius is stored in 16.16, not as a raw square. 0.75² = 0.5625, and 0.5625 ×
	 * 65536 = 36864. The raw square 49152² = 2,415,919,104 would overflow an int.
	 */
	public static final int    NPC_RADIUS_SQ_FP                               = 36864;
	/**
	 * 3 << 15 = 98304 = 1.5 × FP_ONE, so the player radius is 98304 >> 1 = 49152 (0.75 of a tile),
	 * the same as NPC_RADIUS_FP.
	 */
	public static final int    PLAYER_DIAMETER_FP                             = 3 << (Constants.FP_BITS - 1);
	public static final int    PLAYER_RADIUS_FP                               = Constants.PLAYER_DIAMETER_FP >> 1;
	/**
	 * Same derivation as NPC_RADIUS_SQ_FP: 0.75² × 65536 = 36864.
	 */
	public static final int    PLAYER_RADIUS_SQ_FP                            = 36864;
	/**
	 * 1.5² = 2.25, and 2.25 × 65536 = 147456.
	 */
	public static final int    PLAYER_DIAMETER_SQ_FP                          = 147456;
	/**
	 * The two radii sum to 0.75 + 0.75 = 1.5 tiles, and 1.5² × 65536 = 147456, the same as
	 * PLAYER_DIAMETER_SQ_FP. These hard-coded squares must be recomputed by hand if any radius
	 * changes.
	 */
	public static final int    NPC_PLUS_PLAYER_RADIUS_SQ_FP                   = 147456;
	/**
	 * Collectables use the same 0.75-tile radius (3 << 14 = 49152), so their squared values repeat
	 * 36864 and 147456.
	 */
	public static final int    COLLECTABLE_RADIUS_FP                          = 3 << (Constants.FP_BITS - 2);
	public static final int    COLLECTABLE_RADIUS_SQ_FP                       = 36864;
	public static final int    COLLECTABLE_PLUS_PLAYER_RADIUS_SQ_FP           = 147456;

	public static final int    SEASONAL_TILE_COUNT                            = 21;
	/**
	 * The underwater and surface tile indices are consecutive, 54 and 55.
	 */
	public static final int    WATER_UNDERWATER_TILE_INDEX_ADJUSTED           = 54;
	public static final int    WATER_SURFACE_TILE_INDEX_ADJUSTED              = 55;
	/**
	 * Masking with 0x3 keeps the low two bits, so a counter ANDed with it cycles 0, 1, 2, 3. This
	 * equals "mod 4" only because 4 is a power of two.
	 */
	public static final int    WATER_SURFACE_TILE_COUNT_MASK                  = 0x3;
	public static final int    WATER_SPEED                                    = 8;

    public static final int    GENERATOR_TILE_INDEX_ADJUSTED                  = 59;

	public static final int    NPC_ANIMATION_SPEED                            = 8;
	
	/**
	 * Four frames match the 2^TRAMPOLINE_PHASE_BITS = 4 values the phase field can hold.
	 */
	public static final int    TRAMPOLINE_FRAMES                              = 4;
	/**
	 * The up and down tile indices are 2 apart (22 and 24).
	 */
	public static final int    TRAMPOLINE_UP_TILE_INDEX_ADJUSTED              = 22;
	public static final int    TRAMPOLINE_DOWN_TILE_INDEX_ADJUSTED            = 24;
	
	/**
	 * The first delay (25) is longer than the repeating delay (10).
	 */
	public static final int    MPVS_FIRST_COLLECTABLE_DELAY                   = 25;
	public static final int    MPVS_COLLECTABLE_DELAY                         = 10;

	/**
	 * 40 × 1024 = 40960 for each buffer. Both sizes are equal.
	 */
	public static final int    LOADING_BUFFER_SIZE                            = 40 * 1024;
	public static final int    TEMP_BUFFER_SIZE                               = 40 * 1024;

	// level data sizes
	public static final short  MAX_TILE_COUNT_WITH_BUFFER_EXTRA               = 8704;
	public static final short  MAX_TILE_COUNT_LEVELDATA                       = 4096;

	/**
	 * 128 fits a short. The counts declared as byte below (64, 16) stay under the byte limit of
	 * 127.
	 */
	public static final short  MAX_SURFACE_TILE_INFO_COUNT                    = 128;
	
	public static final byte   MAX_COLLECTABLE_INFO_COUNT                     = 64;
	public static final byte   MAX_NPC_INFO_COUNT                             = 16;
	public static final byte   MAX_TRAMPOLINE_INFO_COUNT                      = 16;
	public static final byte   MAX_GENERATOR_INFO_COUNT                       = 16;

	public static final byte   MAX_FOREGROUND_RECTANGLE_COLOR_COUNT           = 5;
	/**
	 * Twice as many background rectangles (512) as foreground (256) are allowed.
	 */
	public static final int    MAX_FOREGROUND_RECTANGLES                      = 256;

	public static final byte   MAX_BACKGROUND_RECTANGLE_COLOR_COUNT           = 5;
	public static final int    MAX_BACKGROUND_RECTANGLES                      = 512;
	
	public static final int    MAX_TOP_HIGH_SCORES                            = 3;
	public static final int    MAX_LADDER_HIGH_SCORES                         = 3;
	/**
	 * 3 + 3 = 6 entries in total.
	 */
	public static final int    MAX_TOTAL_HIGH_SCORES                          = Constants.MAX_TOP_HIGH_SCORES + Constants.MAX_LADDER_HIGH_SCORES;
	
	public static final byte   GAME_VERSION_FOR_ONLINE_SUBMIT_DATA            = 1;
	/**
	 * The token is 12 long and account names are capped at 16.
	 */
	public static final int    ONLINE_AUTH_TOKEN_LENGTH                       = 12;
	public static final int    MAX_ONLINE_HIGH_SCORE_ACCOUNT_NAME_LENGTH      = 16;
	
	/**
	 * Status 0 is success, and the two failure codes separate an invalid token from any other
	 * failure. Data type 0 means no payload follows.
	 */
	public static final byte   SERVER_RESPONSE_STATUS_CODE_SUCCESS            = 0;
	public static final byte   SERVER_RESPONSE_STATUS_CODE_FAILURE_INVALID_TOKEN = 1;
	public static final byte   SERVER_RESPONSE_STATUS_CODE_FAILURE_OTHER_REASON = 2;
	public static final byte   SERVER_RESPONSE_DATA_TYPE_NONE                 = 0;
	public static final byte   SERVER_RESPONSE_DATA_TYPE_RANKINGS_TYPE_1      = 1;

	/**
	 * The particle pool holds up to 64 entries.
	 */
	public static final int    MAX_PARTICLE_COUNT                             = 64;

	/**
	 * A position takes the low 14 bits. The mask (1 << 14) - 1 = 16383 = 0x3FFF extracts it with
	 * value & POSITION_MASK. The water, collectable, NPC, trampoline and generator layouts all put
	 * their own fields from bit 14 upward.
	 */
	public static final int    POSITION_BITS                                  = 14;
	public static final int    POSITION_MASK                                  = (1 << Constants.POSITION_BITS) - 1;

	/**
	 * The water flow direction is one bit at bit 14, so the mask is 1 << 14 = 16384. (v >> SHIFT)
	 * & MASK_SHIFTED_DOWN and (v & MASK) >> SHIFT both give 0 or 1.
	 */
	public static final int    WATER_FLOW_DIRECTION_BITS                      = 1;
	public static final int    WATER_FLOW_DIRECTION_SHIFT                     = Constants.POSITION_BITS;
	public static final int    WATER_FLOW_DIRECTION_MASK_SHIFTED_DOWN         = (1 << Constants.WATER_FLOW_DIRECTION_BITS) - 1;
	public static final int    WATER_FLOW_DIRECTION_MASK                      = Constants.WATER_FLOW_DIRECTION_MASK_SHIFTED_DOWN << Constants.WATER_FLOW_DIRECTION_SHIFT;

	public static final int    WATER_SURFACE_TYPE_BITS                        = 1;
	/**
	 * The surface type sits just above the flow bit, at bit 14 + 1 = 15, with mask 32768.
	 */
	public static final int    WATER_SURFACE_TYPE_SHIFT                       = Constants.POSITION_BITS + Constants.WATER_FLOW_DIRECTION_BITS;
	public static final int    WATER_SURFACE_TYPE_MASK_SHIFTED_DOWN           = (1 << Constants.WATER_SURFACE_TYPE_BITS) - 1;
	public static final int    WATER_SURFACE_TYPE_MASK                        = Constants.WATER_SURFACE_TYPE_MASK_SHIFTED_DOWN << Constants.WATER_SURFACE_TYPE_SHIFT;

	public static final int    COLLECTABLE_CATEGORY_BITS                      = 1;
	/**
	 * The collectable category is bit 14, matching the two categories CANDY (0) and BONUS (1).
	 */
	public static final int    COLLECTABLE_CATEGORY_SHIFT                     = Constants.POSITION_BITS;
	public static final int    COLLECTABLE_CATEGORY_MASK_SHIFTED_DOWN         = (1 << Constants.COLLECTABLE_CATEGORY_BITS) - 1;
	public static final int    COLLECTABLE_CATEGORY_MASK                      = Constants.COLLECTABLE_CATEGORY_MASK_SHIFTED_DOWN << Constants.COLLECTABLE_CATEGORY_SHIFT;

	public static final int    COLLECTABLE_CATEGORY_CANDY                     = 0;
	public static final int    COLLECTABLE_CATEGORY_BONUS                     = 1;

	public static final int    COLLECTABLE_TYPE_BITS                          = 3;
	/**
	 * The type uses bits 15 to 17, with shift 14 + 1 = 15 and mask 7 << 15 = 229376, so at most 8
	 * types per category.
	 */
	public static final int    COLLECTABLE_TYPE_SHIFT                         = Constants.POSITION_BITS + Constants.COLLECTABLE_CATEGORY_BITS;
	public static final int    COLLECTABLE_TYPE_MASK_SHIFTED_DOWN             = (1 << Constants.COLLECTABLE_TYPE_BITS) - 1;
	public static final int    COLLECTABLE_TYPE_MASK                          = Constants.COLLECTABLE_TYPE_MASK_SHIFTED_DOWN << Constants.COLLECTABLE_TYPE_SHIFT;

	/**
	 * Type numbers restart within each category, so CANDY0 and WEIGHT_BONUS are both 0. The
	 * category bit must be read before the type can be interpreted.
	 */
	public static final int    COLLECTABLE_TYPE_CANDY0                        = 0;
	public static final int    COLLECTABLE_TYPE_CANDY1                        = 1;
	public static final int    COLLECTABLE_TYPE_WEIGHT_BONUS                  = 0;
	public static final int    COLLECTABLE_TYPE_SUPERBALL_BONUS               = 1;
	public static final int    COLLECTABLE_TYPE_STICKY_BONUS                  = 2;

	public static final int    COLLECTABLE_ACTIVE_BITS                        = 1;
	/**
	 * The active flag is bit 14 + 1 + 3 = 18, with mask 262144. The collectable layout uses bits 0
	 * to 18.
	 */
	public static final int    COLLECTABLE_ACTIVE_SHIFT                       = Constants.POSITION_BITS + Constants.COLLECTABLE_CATEGORY_BITS + Constants.COLLECTABLE_TYPE_BITS;
	public static final int    COLLECTABLE_ACTIVE_MASK_SHIFTED_DOWN           = (1 << Constants.COLLECTABLE_ACTIVE_BITS) - 1;
	public static final int    COLLECTABLE_ACTIVE_MASK                        = Constants.COLLECTABLE_ACTIVE_MASK_SHIFTED_DOWN << Constants.COLLECTABLE_ACTIVE_SHIFT;

	public static final int    NPC_TYPE_BITS                                  = 3;
	/**
	 * The NPC type uses bits 14 to 16, so up to 8 types. Values 0 to 4 are defined below.
	 */
	public static final int    NPC_TYPE_SHIFT                                 = Constants.POSITION_BITS;
	public static final int    NPC_TYPE_MASK_SHIFTED_DOWN                     = (1 << Constants.NPC_TYPE_BITS) - 1;
	public static final int    NPC_TYPE_MASK                                  = Constants.NPC_TYPE_MASK_SHIFTED_DOWN << Constants.NPC_TYPE_SHIFT;

	public static final int    NPC_TYPE_NON_VIOLENT                           = 0;
	public static final int    NPC_TYPE_VIOLENT_1                             = 1;
	public static final int    NPC_TYPE_VIOLENT_2                             = 2;
	public static final int    NPC_TYPE_ICE_SPIKE                             = 3;
	public static final int    NPC_TYPE_RAINDROP                              = 4;

	/**
	 * Types from ICE_SPIKE (3) upward, which are ICE_SPIKE and RAINDROP, satisfy type >=
	 * NPC_TYPE_GENERATOR_FIRST. New types in that group must be numbered above 3.
	 */
	public static final int    NPC_TYPE_GENERATOR_FIRST                       = Constants.NPC_TYPE_ICE_SPIKE;

	/**
	 * This NPC_DATA layout starts at bit 0, overlapping the 14 position bits of the NPC layout
	 * below, so it describes a different word. X takes bits 0 to 7 (0 to 255).
	 */
	public static final int    NPC_DATA_X_BITS                                = 8;
	public static final int    NPC_DATA_X_SHIFT                               = 0;
	public static final int    NPC_DATA_X_MASK_SHIFTED_DOWN                   = (1 << Constants.NPC_DATA_X_BITS) - 1;
	public static final int    NPC_DATA_X_MASK                                = Constants.NPC_DATA_X_MASK_SHIFTED_DOWN << Constants.NPC_DATA_X_SHIFT;

	public static final int    NPC_DATA_Y_BITS                                = 8;
	/**
	 * Y takes bits 8 to 15.
	 */
	public static final int    NPC_DATA_Y_SHIFT                               = Constants.NPC_DATA_X_BITS;
	public static final int    NPC_DATA_Y_MASK_SHIFTED_DOWN                   = (1 << Constants.NPC_DATA_Y_BITS) - 1;
	public static final int    NPC_DATA_Y_MASK                                = Constants.NPC_DATA_Y_MASK_SHIFTED_DOWN << Constants.NPC_DATA_Y_SHIFT;

	public static final int    NPC_DATA_DISPLACEMENT_BITS                     = 8;
	/**
	 * Displacement takes bits 16 to 23.
	 */
	public static final int    NPC_DATA_DISPLACEMENT_SHIFT                    = Constants.NPC_DATA_X_BITS + Constants.NPC_DATA_Y_BITS;
	public static final int    NPC_DATA_DISPLACEMENT_MASK_SHIFTED_DOWN        = (1 << Constants.NPC_DATA_DISPLACEMENT_BITS) - 1;
	public static final int    NPC_DATA_DISPLACEMENT_MASK                     = Constants.NPC_DATA_DISPLACEMENT_MASK_SHIFTED_DOWN << Constants.NPC_DATA_DISPLACEMENT_SHIFT;
	
	public static final int    NPC_DATA_FRAME_MASK_BITS                       = 4;
	/**
	 * The frame mask takes 4 bits at 8 + 8 + 8 = 24, bits 24 to 27.
	 */
	public static final int    NPC_DATA_FRAME_MASK_SHIFT                      = Constants.NPC_DATA_X_BITS + Constants.NPC_DATA_Y_BITS + Constants.NPC_DATA_DISPLACEMENT_BITS;
	public static final int    NPC_DATA_FRAME_MASK_SHIFTED_DOWN               = (1 << Constants.NPC_DATA_FRAME_MASK_BITS) - 1;
	public static final int    NPC_DATA_FRAME_MASK                            = Constants.NPC_DATA_FRAME_MASK_SHIFTED_DOWN << Constants.NPC_DATA_FRAME_MASK_SHIFT;
	
	public static final int    NPC_DATA_HOVER_MASK_BITS                       = 1;
	/**
	 * The hover flag is bit 8 + 8 + 8 + 4 = 28, so this layout uses bits 0 to 28 and leaves 29 to
	 * 31 free.
	 */
	public static final int    NPC_DATA_HOVER_MASK_SHIFT                      = Constants.NPC_DATA_X_BITS + Constants.NPC_DATA_Y_BITS + Constants.NPC_DATA_DISPLACEMENT_BITS + Constants.NPC_DATA_FRAME_MASK_BITS;
	public static final int    NPC_DATA_HOVER_MASK_SHIFTED_DOWN               = (1 << Constants.NPC_DATA_HOVER_MASK_BITS) - 1;
	public static final int    NPC_DATA_HOVER_MASK                            = Constants.NPC_DATA_HOVER_MASK_SHIFTED_DOWN << Constants.NPC_DATA_HOVER_MASK_SHIFT;

	/**
	 * Frame counts exist only for the three creature types 0 to 2, not for the generator types 3
	 * and 4.
	 */
	public static final byte   NPC_TYPE_NON_VIOLENT_FRAMES                    = 4;
	public static final byte   NPC_TYPE_VIOLENT_1_FRAMES                      = 4;
	public static final byte   NPC_TYPE_VIOLENT_2_FRAMES                      = 2;

	public static final int    NPC_DIRECTION_BITS                             = 2;
	/**
	 * In the 2-bit direction field, bit 1 is the high bit, and it is set only for LEFT (2) and
	 * RIGHT (3). The low bit then chooses DOWN over UP and RIGHT over LEFT.
	 */
	public static final int    NPC_DIRECTION_BITS_MSB                         = 1;
	/**
	 * The direction takes bits 17 and 18, right after the 3 type bits (14 + 3 = 17).
	 */
	public static final int    NPC_DIRECTION_SHIFT                            = Constants.POSITION_BITS + Constants.NPC_TYPE_BITS;
	public static final int    NPC_DIRECTION_MASK_SHIFTED_DOWN                = (1 << Constants.NPC_DIRECTION_BITS) - 1;
	public static final int    NPC_DIRECTION_MASK                             = Constants.NPC_DIRECTION_MASK_SHIFTED_DOWN << Constants.NPC_DIRECTION_SHIFT;
	
	public static final int    NPC_DIRECTION_UP                               = 0;
	public static final int    NPC_DIRECTION_DOWN                             = 1;
	public static final int    NPC_DIRECTION_LEFT                             = 2;
	public static final int    NPC_DIRECTION_RIGHT                            = 3;

	public static final int    NPC_OFFSET_BITS                                = 4;
	public static final int    NPC_OFFSET_SCALE                               = 16;
	/**
	 * The offset takes bits 19 to 22 (14 + 3 + 2 = 19), holding 0 to 15. NPC_OFFSET_SCALE 16
	 * equals 2^NPC_OFFSET_BITS.
	 */
	public static final int    NPC_OFFSET_SHIFT                               = Constants.POSITION_BITS + Constants.NPC_TYPE_BITS + Constants.NPC_DIRECTION_BITS;
	public static final int    NPC_OFFSET_MASK_SHIFTED_DOWN                   = (1 << Constants.NPC_OFFSET_BITS) - 1;
	public static final int    NPC_OFFSET_MASK                                = Constants.NPC_OFFSET_MASK_SHIFTED_DOWN << Constants.NPC_OFFSET_SHIFT;

	public static final int    NPC_VELOCITY_BITS                              = 8;
	/**
	 * Velocity takes bits 23 to 30 (14 + 3 + 2 + 4 = 23), holding 0 to 255. NPC_MAX_VELOCITY (31)
	 * fits well within it.
	 */
	public static final int    NPC_VELOCITY_SHIFT                             = Constants.POSITION_BITS + Constants.NPC_TYPE_BITS + Constants.NPC_DIRECTION_BITS + Constants.NPC_OFFSET_BITS;
	public static final int    NPC_VELOCITY_MASK_SHIFTED_DOWN                 = (1 << Constants.NPC_VELOCITY_BITS) - 1;
	public static final int    NPC_VELOCITY_MASK                              = Constants.NPC_VELOCITY_MASK_SHIFTED_DOWN << Constants.NPC_VELOCITY_SHIFT;
	
	public static final int    NPC_ACTIVE_BITS                                = 1;
	/**
	 * The shift works out to 14 + 3 + 2 + 4 + 8 = 31, so the active flag is the sign bit.
	 * NPC_ACTIVE_MASK is Integer.MIN_VALUE (negative). A plain >> of an active word fills with
	 * ones, so test (v & NPC_ACTIVE_MASK) != 0, or shift with >>>.
	 */
	public static final int    NPC_ACTIVE_SHIFT                               = Constants.POSITION_BITS + Constants.NPC_TYPE_BITS + Constants.NPC_DIRECTION_BITS + Constants.NPC_OFFSET_BITS + Constants.NPC_VELOCITY_BITS;
	public static final int    NPC_ACTIVE_MASK_SHIFTED_DOWN                   = (1 << Constants.NPC_ACTIVE_BITS) - 1;
    public static final int    NPC_ACTIVE_MASK                                = Constants.NPC_ACTIVE_MASK_SHIFTED_DOWN << Constants.NPC_ACTIVE_SHIFT;

	public static final int    TRAMPOLINE_PHASE_BITS                          = 2;
	/**
	 * The trampoline phase takes bits 14 and 15, four values for TRAMPOLINE_FRAMES.
	 */
	public static final int    TRAMPOLINE_PHASE_SHIFT                         = Constants.POSITION_BITS;
	public static final int    TRAMPOLINE_PHASE_MASK_SHIFTED_DOWN             = (1 << Constants.TRAMPOLINE_PHASE_BITS) - 1;
	public static final int    TRAMPOLINE_PHASE_MASK                          = Constants.TRAMPOLINE_PHASE_MASK_SHIFTED_DOWN << Constants.TRAMPOLINE_PHASE_SHIFT;
	
	public static final int    GENERATOR_TYPE_BITS                            = 2;
	/**
	 * The generator type takes bits 14 and 15.
	 */
	public static final int    GENERATOR_TYPE_SHIFT                           = Constants.POSITION_BITS;
	public static final int    GENERATOR_TYPE_MASK_SHIFTED_DOWN               = (1 << Constants.GENERATOR_TYPE_BITS) - 1;
	public static final int    GENERATOR_TYPE_MASK                            = Constants.GENERATOR_TYPE_MASK_SHIFTED_DOWN << Constants.GENERATOR_TYPE_SHIFT;
	
	public static final int    GENERATOR_SLOT_BITS                            = 5;
	/**
	 * The slot takes bits 16 to 20 (14 + 2), holding 0 to 31.
	 */
	public static final int    GENERATOR_SLOT_SHIFT                           = Constants.POSITION_BITS + Constants.GENERATOR_TYPE_BITS;
	public static final int    GENERATOR_SLOT_MASK_SHIFTED_DOWN               = (1 << Constants.GENERATOR_SLOT_BITS) - 1;
	public static final int    GENERATOR_SLOT_MASK                            = Constants.GENERATOR_SLOT_MASK_SHIFTED_DOWN << Constants.GENERATOR_SLOT_SHIFT;
	
	public static final int    GENERATOR_PHASE_BITS                           = 1;
	/**
	 * The phase is bit 14 + 2 + 5 = 21.
	 */
	public static final int    GENERATOR_PHASE_SHIFT                          = Constants.POSITION_BITS + Constants.GENERATOR_TYPE_BITS + Constants.GENERATOR_SLOT_BITS;
	public static final int    GENERATOR_PHASE_MASK_SHIFTED_DOWN              = (1 << Constants.GENERATOR_PHASE_BITS) - 1;
	public static final int    GENERATOR_PHASE_MASK                           = Constants.GENERATOR_PHASE_MASK_SHIFTED_DOWN << Constants.GENERATOR_PHASE_SHIFT;
	
	public static final int    GENERATOR_COUNTER_BITS                         = 10;
	/**
	 * The counter takes bits 22 to 31 (14 + 2 + 5 + 1 = 22), holding 0 to 1023, and its top bit is
	 * the sign bit. GENERATOR_COUNTER_MASK is 0xFFC00000, a negative int. Read the counter with
	 * >>> or mask after >> so a high counter does not come out negative.
	 */
	public static final int    GENERATOR_COUNTER_SHIFT                        = Constants.POSITION_BITS + Constants.GENERATOR_TYPE_BITS + Constants.GENERATOR_SLOT_BITS + Constants.GENERATOR_PHASE_BITS;
	public static final int    GENERATOR_COUNTER_MASK_SHIFTED_DOWN            = (1 << Constants.GENERATOR_COUNTER_BITS) - 1;
	public static final int    GENERATOR_COUNTER_MASK                         = Constants.GENERATOR_COUNTER_MASK_SHIFTED_DOWN << Constants.GENERATOR_COUNTER_SHIFT;

	/**
	 * Material ids run 0 to 14. They fit the 4-bit META_MATERIAL field, whose 16 values are
	 * MATERIAL_COUNT.
	 */
	public static final int    MATERIAL_DEFAULT                               = 0;
	public static final int    MATERIAL_WATER_FLOW_LEFT                       = 1;
	public static final int    MATERIAL_WATER_FLOW_RIGHT                      = 2;
	public static final int    MATERIAL_ICE_WATER_FLOW_LEFT                   = 3;
	public static final int    MATERIAL_ICE_WATER_FLOW_RIGHT                  = 4;
	
	/**
	 * The four water materials are the contiguous range 1 to 4, so "is water" is FIRST <= m && m
	 * <= LAST. A new water material must stay inside this range and move LAST.
	 */
	public static final int    MATERIAL_WATER_FIRST                           = 1;
	public static final int    MATERIAL_WATER_LAST                            = 4;

	public static final int    MATERIAL_SLIPPERY                              = 5;
	public static final int    MATERIAL_STICKY                                = 6;
	public static final int    MATERIAL_BOUNCY                                = 7;
	public static final int    MATERIAL_METAL                                 = 8;
	public static final int    MATERIAL_BREAKING_WALL                         = 9;
	public static final int    MATERIAL_SMALL_SPIKE                           = 10;
	public static final int    MATERIAL_BIG_SPIKE                             = 11;
	public static final int    MATERIAL_ICE_SPIKE                             = 12;
	public static final int    MATERIAL_WATER_DROP                            = 13;
	public static final int    MATERIAL_EXIT                                  = 14;

	/**
	 * One bit per material, taken as 1 << material: bits 0, 5, 6 and 9 give 0x1 | 0x20 | 0x40 |
	 * 0x200 = 0x261. Membership of a material m is (MATERIAL_STICK_MASK >> m) & 1, which works
	 * because every material id is below 32.
	 */
	public static final int    MATERIAL_STICK_MASK                            = (0x1 << Constants.MATERIAL_BREAKING_WALL) | (0x1 << Constants.MATERIAL_SLIPPERY) | (0x1 << Constants.MATERIAL_STICKY) | (0x1 << Constants.MATERIAL_DEFAULT);

	public static final int    MATERIAL_COUNT                                 = 16;
	
	/**
	 * The tile metadata word: the material takes bits 0 to 3 and the flags follow directly above
	 * it.
	 */
	public static final int    META_MATERIAL_BITS                             = 4;
	public static final int    META_MATERIAL_SHIFT                            = 0;
	public static final int    META_MATERIAL_MASK_SHIFTED_DOWN                = (1 << Constants.META_MATERIAL_BITS) - 1;
    public static final int    META_MATERIAL_MASK                             = Constants.META_MATERIAL_MASK_SHIFTED_DOWN << Constants.META_MATERIAL_SHIFT;
    
	public static final int    META_COLLISION_BITS                            = 1;
	/**
	 * The collision flag is bit 0 + 4 = 4.
	 */
	public static final int    META_COLLISION_SHIFT                           = Constants.META_MATERIAL_SHIFT + Constants.META_MATERIAL_BITS;
	public static final int    META_COLLISION_MASK_SHIFTED_DOWN               = (1 << Constants.META_COLLISION_BITS) - 1;
	public static final int    META_COLLISION_MASK                            = Constants.META_COLLISION_MASK_SHIFTED_DOWN << Constants.META_COLLISION_SHIFT;

	public static final int    META_COLLECTABLE_BITS                          = 1;
	/**
	 * The collectable flag is bit 5.
	 */
	public static final int    META_COLLECTABLE_SHIFT                         = Constants.META_COLLISION_SHIFT + Constants.META_COLLISION_BITS;
	public static final int    META_COLLECTABLE_MASK_SHIFTED_DOWN             = (1 << Constants.META_COLLECTABLE_BITS) - 1;
	public static final int    META_COLLECTABLE_MASK                          = Constants.META_COLLECTABLE_MASK_SHIFTED_DOWN << Constants.META_COLLECTABLE_SHIFT;

	public static final int    META_NPC_BITS                                  = 1;
	/**
	 * The NPC flag is bit 6.
	 */
	public static final int    META_NPC_SHIFT                                 = Constants.META_COLLECTABLE_SHIFT + Constants.META_COLLECTABLE_BITS;
	public static final int    META_NPC_MASK_SHIFTED_DOWN                     = (1 << Constants.META_NPC_BITS) - 1;
	public static final int    META_NPC_MASK                                  = Constants.META_NPC_MASK_SHIFTED_DOWN << Constants.META_NPC_SHIFT;

	public static final int    META_EXTRADATATYPE_BITS                        = 2;
	/**
	 * The extra-data type takes bits 7 and 8. Its named values are 1 to 3, so 0 has no named
	 * meaning here.
	 */
	public static final int    META_EXTRADATATYPE_SHIFT                       = Constants.META_NPC_SHIFT + Constants.META_NPC_BITS;
	public static final int    META_EXTRADATATYPE_MASK_SHIFTED_DOWN           = (1 << Constants.META_EXTRADATATYPE_BITS) - 1;
	public static final int    META_EXTRADATATYPE_MASK                        = Constants.META_EXTRADATATYPE_MASK_SHIFTED_DOWN << Constants.META_EXTRADATATYPE_SHIFT;
	
	public static final int    META_EXTRADATATYPE_TILE_LINKS                  = 1;
	public static final int    META_EXTRADATATYPE_NPC_GUIDE                   = 2;
	public static final int    META_EXTRADATATYPE_GENERATOR_PERIOD            = 3;

	public static final int    META_EXTRADATA_BITS                            = 4;
	/**
	 * The extra data takes bits 9 to 12. How its 4 bits are split depends on META_EXTRADATATYPE.
	 */
	public static final int    META_EXTRADATA_SHIFT                           = Constants.META_EXTRADATATYPE_SHIFT + Constants.META_EXTRADATATYPE_BITS;
	public static final int    META_EXTRADATA_MASK_SHIFTED_DOWN               = (1 << Constants.META_EXTRADATA_BITS) - 1;
	public static final int    META_EXTRADATA_MASK                            = Constants.META_EXTRADATA_MASK_SHIFTED_DOWN << Constants.META_EXTRADATA_SHIFT;
	
	/**
	 * The NPC direction width of 4 covers the whole extra-data field, mask 0xF. The deactivate
	 * value 0x4 is bit 2 of that same field.
	 */
	public static final int    META_EXTRADATA_NPC_DIRECTION_BITS              = 4;
	public static final int    META_EXTRADATA_NPC_DIRECTION_MASK              = (1 << Constants.META_EXTRADATA_NPC_DIRECTION_BITS) - 1;
	public static final int    META_EXTRADATA_NPC_DEACTIVATE_MASK             = 0x4;
	
	public static final int    META_EXTRADATA_TILE_LINK_UP_BITS               = 1;
	/**
	 * The four tile-link bits are numbered within the extra data after it is shifted down by
	 * META_EXTRADATA_SHIFT: up 0, down 1, left 2, right 3. In the full word they land on bits 9 to
	 * 12.
	 */
	public static final int    META_EXTRADATA_TILE_LINK_UP_SHIFT              = 0;
	public static final int    META_EXTRADATA_TILE_LINK_UP_MASK_SHIFTED_DOWN  = (1 << Constants.META_EXTRADATA_TILE_LINK_UP_BITS) - 1;
	public static final int    META_EXTRADATA_TILE_LINK_UP_MASK               = Constants.META_EXTRADATA_TILE_LINK_UP_MASK_SHIFTED_DOWN << Constants.META_EXTRADATA_TILE_LINK_UP_SHIFT;

	public static final int    META_EXTRADATA_TILE_LINK_DOWN_BITS             = 1;
	public static final int    META_EXTRADATA_TILE_LINK_DOWN_SHIFT            = Constants.META_EXTRADATA_TILE_LINK_UP_SHIFT + Constants.META_EXTRADATA_TILE_LINK_UP_BITS;
	public static final int    META_EXTRADATA_TILE_LINK_DOWN_MASK_SHIFTED_DOWN = (1 << Constants.META_EXTRADATA_TILE_LINK_DOWN_BITS) - 1;
	public static final int    META_EXTRADATA_TILE_LINK_DOWN_MASK             = Constants.META_EXTRADATA_TILE_LINK_DOWN_MASK_SHIFTED_DOWN << Constants.META_EXTRADATA_TILE_LINK_DOWN_SHIFT;
	
	public static final int    META_EXTRADATA_TILE_LINK_LEFT_BITS             = 1;
	public static final int    META_EXTRADATA_TILE_LINK_LEFT_SHIFT            = Constants.META_EXTRADATA_TILE_LINK_DOWN_SHIFT + Constants.META_EXTRADATA_TILE_LINK_DOWN_BITS;
	public static final int    META_EXTRADATA_TILE_LINK_LEFT_MASK_SHIFTED_DOWN = (1 << Constants.META_EXTRADATA_TILE_LINK_LEFT_BITS) - 1;
	public static final int    META_EXTRADATA_TILE_LINK_LEFT_MASK             = Constants.META_EXTRADATA_TILE_LINK_LEFT_MASK_SHIFTED_DOWN << Constants.META_EXTRADATA_TILE_LINK_LEFT_SHIFT;

	public static final int    META_EXTRADATA_TILE_LINK_RIGHT_BITS            = 1;
	public static final int    META_EXTRADATA_TILE_LINK_RIGHT_SHIFT           = Constants.META_EXTRADATA_TILE_LINK_LEFT_SHIFT + Constants.META_EXTRADATA_TILE_LINK_LEFT_BITS;
	public static final int    META_EXTRADATA_TILE_LINK_RIGHT_MASK_SHIFTED_DOWN = (1 << Constants.META_EXTRADATA_TILE_LINK_RIGHT_BITS) - 1;
	public static final int    META_EXTRADATA_TILE_LINK_RIGHT_MASK            = Constants.META_EXTRADATA_TILE_LINK_RIGHT_MASK_SHIFTED_DOWN << Constants.META_EXTRADATA_TILE_LINK_RIGHT_SHIFT;

	public static final int    META_MATERIAL_SPECIFIC_HORIZONTAL_BITS             = 1;
	/**
	 * The horizontal flag is bit 9 + 4 = 13.
	 */
	public static final int    META_MATERIAL_SPECIFIC_HORIZONTAL_SHIFT            = Constants.META_EXTRADATA_SHIFT + Constants.META_EXTRADATA_BITS;
	public static final int    META_MATERIAL_SPECIFIC_HORIZONTAL_MASK_SHIFTED_DOWN = (1 << Constants.META_MATERIAL_SPECIFIC_HORIZONTAL_BITS) - 1;
    public static final int    META_MATERIAL_SPECIFIC_HORIZONTAL_MASK             = Constants.META_MATERIAL_SPECIFIC_HORIZONTAL_MASK_SHIFTED_DOWN << Constants.META_MATERIAL_SPECIFIC_HORIZONTAL_SHIFT;

	public static final int    META_MATERIAL_SPECIFIC_VERTICAL_BITS               = 1;
	/**
	 * The vertical flag is bit 14, so the metadata word uses bits 0 to 14.
	 */
	public static final int    META_MATERIAL_SPECIFIC_VERTICAL_SHIFT              = Constants.META_MATERIAL_SPECIFIC_HORIZONTAL_SHIFT + Constants.META_MATERIAL_SPECIFIC_HORIZONTAL_BITS;
	public static final int    META_MATERIAL_SPECIFIC_VERTICAL_MASK_SHIFTED_DOWN  = (1 << Constants.META_MATERIAL_SPECIFIC_VERTICAL_BITS) - 1;
    public static final int    META_MATERIAL_SPECIFIC_VERTICAL_MASK               = Constants.META_MATERIAL_SPECIFIC_VERTICAL_MASK_SHIFTED_DOWN << Constants.META_MATERIAL_SPECIFIC_VERTICAL_SHIFT;

	/**
	 * The particle word: gravity is bit 0.
	 */
	public static final int    PARTICLE_DATA_GRAVITY_BITS                     = 1;
	public static final int    PARTICLE_DATA_GRAVITY_SHIFT                    = 0;
	public static final int    PARTICLE_DATA_GRAVITY_MASK_SHIFTED_DOWN        = (1 << Constants.PARTICLE_DATA_GRAVITY_BITS) - 1;
	public static final int    PARTICLE_DATA_GRAVITY_MASK                     = Constants.PARTICLE_DATA_GRAVITY_MASK_SHIFTED_DOWN << Constants.PARTICLE_DATA_GRAVITY_SHIFT;
	
	public static final int    PARTICLE_DATA_FRAMESLEFT_BITS                  = 10;
	/**
	 * Frames left take bits 1 to 10, holding up to 1023. Every PARTICLE_*_AGE below (the largest
	 * is 64) fits.
	 */
	public static final int    PARTICLE_DATA_FRAMESLEFT_SHIFT                 = Constants.PARTICLE_DATA_GRAVITY_SHIFT + Constants.PARTICLE_DATA_GRAVITY_BITS;
	public static final int    PARTICLE_DATA_FRAMESLEFT_MASK_SHIFTED_DOWN     = (1 << Constants.PARTICLE_DATA_FRAMESLEFT_BITS) - 1;
	public static final int    PARTICLE_DATA_FRAMESLEFT_MASK                  = Constants.PARTICLE_DATA_FRAMESLEFT_MASK_SHIFTED_DOWN << Constants.PARTICLE_DATA_FRAMESLEFT_SHIFT;
	
	public static final int    PARTICLE_DATA_TYPE_BITS                        = 5;
	/**
	 * The type takes bits 11 to 15, holding 32 values, of which 16 (0 to 15) are defined.
	 */
	public static final int    PARTICLE_DATA_TYPE_SHIFT                       = Constants.PARTICLE_DATA_FRAMESLEFT_SHIFT + Constants.PARTICLE_DATA_FRAMESLEFT_BITS;
	public static final int    PARTICLE_DATA_TYPE_MASK_SHIFTED_DOWN           = (1 << Constants.PARTICLE_DATA_TYPE_BITS) - 1;
	public static final int    PARTICLE_DATA_TYPE_MASK                        = Constants.PARTICLE_DATA_TYPE_MASK_SHIFTED_DOWN << Constants.PARTICLE_DATA_TYPE_SHIFT;

	public static final byte   PARTICLE_TYPE_EAT_1                            = 0;
	public static final byte   PARTICLE_TYPE_EAT_2                            = 1;
	public static final byte   PARTICLE_TYPE_BONUS                            = 2;
	public static final byte   PARTICLE_TYPE_IMPACT                           = 3;
	public static final byte   PARTICLE_TYPE_DUST                             = 4;
	public static final byte   PARTICLE_TYPE_BUBBLE                           = 5;
	public static final byte   PARTICLE_TYPE_TEAR                             = 6;
	public static final byte   PARTICLE_TYPE_SPLASH                           = 7;
	public static final byte   PARTICLE_TYPE_ICE_1                            = 8;
	public static final byte   PARTICLE_TYPE_ICE_2                            = 9;
	public static final byte   PARTICLE_TYPE_ICE_3                            = 10;
	/**
	 * The ice particle types are FIRST + k for k from 0 to COUNT − 1, giving 8, 9 and 10. The
	 * three ids must stay consecutive.
	 */
	public static final byte   PARTICLE_TYPE_ICE_FIRST                        = Constants.PARTICLE_TYPE_ICE_1;
	public static final byte   PARTICLE_TYPE_ICE_COUNT                        = 3;
	public static final byte   PARTICLE_TYPE_TILE_1                           = 11;
	public static final byte   PARTICLE_TYPE_TILE_2                           = 12;
	public static final byte   PARTICLE_TYPE_TILE_3                           = 13;
	public static final byte   PARTICLE_TYPE_TILE_4                           = 14;
	/**
	 * The tile particle types are likewise 11 + k for k from 0 to 3, giving 11 to 14, directly
	 * before CONFETTI (15).
	 */
	public static final byte   PARTICLE_TYPE_TILE_FIRST                       = Constants.PARTICLE_TYPE_TILE_1;
	public static final byte   PARTICLE_TYPE_TILE_COUNT                       = 4;
	public static final byte   PARTICLE_TYPE_CONFETTI                         = 15;
	
	/**
	 * Each particle type has its own age and frame shift. All ages stay below the 1023 limit of
	 * PARTICLE_DATA_FRAMESLEFT.
	 */
	public static final int    PARTICLE_EAT_AGE                               = 23;
	public static final int    PARTICLE_EAT_FRAME_SHIFT                       = 3;
	public static final int    PARTICLE_BONUS_AGE                             = 31;
	public static final int    PARTICLE_BONUS_FRAME_SHIFT                     = 3;
	public static final int    PARTICLE_IMPACT_AGE                            = 15;
	public static final int    PARTICLE_IMPACT_FRAME_SHIFT                    = 2;
	public static final int    PARTICLE_DUST_AGE                              = 23;
	public static final int    PARTICLE_DUST_FRAME_SHIFT                      = 3;
	public static final int    PARTICLE_BUBBLE_AGE                            = 64;
	public static final int    PARTICLE_BUBBLE_FRAME_SHIFT                    = 10;
	public static final int    PARTICLE_TEAR_AGE                              = 10;
	public static final int    PARTICLE_TEAR_FRAME_SHIFT                      = 10;
	public static final int    PARTICLE_TEAR_FREQUENCY                        = 20;
	public static final int    PARTICLE_SPLASH_AGE                            = 20;
	public static final int    PARTICLE_SPLASH_FRAME_SHIFT                    = 10;
	public static final int    PARTICLE_ICE_AGE                               = 20;
	public static final int    PARTICLE_ICE_FRAME_SHIFT                       = 3;
	public static final int    PARTICLE_TILE_AGE                              = 20;
	public static final int    PARTICLE_TILE_FRAME_SHIFT                      = 3;
	public static final int    PARTICLE_CONFETTI_AGE                          = 50;
	public static final int    PARTICLE_CONFETTI_FRAME_SHIFT                  = 2;
	
	public static final int    MAX_PLAYERS                                    = 1;

	public static final int    OCTOPUS_HEDGEHOG_MOVEMENT_SPEED                = 1;
	public static final int    CHICKEN_MOVEMENT_SPEED                         = 1;
    /**
     * 0x4E20 is 20000, about 0.305 of FP_ONE.
     */
    public static final int    FLOATING_SPEED                                 = 8;
    public static final int    FLOATING_AMPLITUDE_FP                          = 0x4E20;
	public static final int    NPC_INITIAL_VELOCITY                           = 1;
	public static final int    NPC_FALLING_ACCELERATION                       = 2;
	public static final int    NPC_FALLING_SPEED                              = 1;
	/**
	 * 31 is well under the 255 that the 8-bit NPC_VELOCITY field can store.
	 */
	public static final int    NPC_MAX_VELOCITY                               = 31;
    public static final int    NPC_INTEREST_THRESHOLD_SQ                      = 4;
	
	/**
	 * 0x12C0 is 4800 and 0x1900 is 6400, so the water speed is the larger of the two.
	 */
	public static final int    CROSSHAIR_ANGLE_SPEED                          = 0x12C0;
	public static final int    CROSSHAIR_ANGLE_WATER_SPEED                    = 0x1900;
	/**
	 * 0x860A is 34314 and 0x29E35 is 171573, both between 0 and FP_PI. They sit almost evenly
	 * around FP_HALF_PI: 102943 − 34314 = 68629 and 171573 − 102943 = 68630.
	 */
	public static final int    MIN_CROSSHAIR_ANGLE                            = 0x860A;
	public static final int    MAX_CROSSHAIR_ANGLE                            = 0x29E35;
	
	public static final int    GENERATOR_COUNTER_SPEED                        = 1;
	/**
	 * The counter field it works with is GENERATOR_COUNTER, 10 bits wide, so scaled values must
	 * stay at or below 1023.
	 */
	public static final int    GENERATOR_COUNTER_MULTIPLIER                   = 20;
    public static final int    GENERATOR_REGENERATION_TIME                    = 1;
	public static final int    TONGUE_MAX_LENGTH                              = 20;
	/**
	 * 20 << 16 = 1310720, which is TONGUE_MAX_LENGTH × FP_ONE. The literal 20 appears twice, so
	 * the two must be changed together.
	 */
	public static final int    TONGUE_MAX_LENGTH_FP                           = 20 << Constants.FP_BITS;
	/**
	 * 3 << 15 = 98304 (1.5 × FP_ONE) extend speed, and 1 << 14 = 16384 (0.25 × FP_ONE) maximum
	 * retract speed.
	 */
	public static final int    TONGUE_EXTEND_SPEED                            = 3 << (Constants.FP_BITS - 1);
	public static final int    TONGUE_MAX_RETRACT_SPEED                       = 1 << (Constants.FP_BITS - 2);
	public static final int    TONGUE_WEIGHT_BONUS_MODIFIER                   = 30000;
	public static final int    TONGUE_MAX_SEGMENTS                            = 6;
	/**
	 * 3 + 4 = 7, so 2^7 = 128. Since TONGUE_FREEZING_REDUCTION_PER_KEY_PRESS is 1 << 4 = 16, a
	 * span of 128 is covered by 128 / 16 = 8 presses.
	 */
	public static final int    TONGUE_FREEZING_FRAMES_SHIFT                   = 3 + 4;
	public static final int    TONGUE_FREEZING_REDUCTION_PER_KEY_PRESS        = 1 << 4;
	
	public static final int    WATER_COUNTER_FRAMES                           = 24;
	/**
	 * 14745 / 65536 ≈ 0.225 of a tile.
	 */
	public static final int    CLIMBING_SPEED_FP                              = 14745;
	/**
	 * 3 × 65536 = 196608, three tiles in fixed point.
	 */
	public static final int    MAX_CLIMBING_DISTANCE                          = 3 * Constants.TILE_EDGE_LENGTH_FP;
	public static final int    MIN_CLIMBING_EMPTY_OVERHEAD_TILE_COUNT         = 2;

	/**
	 * The hurt duration (125) is longer than the hit-ignore window (37).
	 */
	public static final int    PLAYER_HURT_DURATION                           = 125;
	public static final int    IGNORE_HIT_FRAMES                              = 37;
	
	/**
	 * The bonus ids reuse the collectable bonus type numbers (0 to 2), so a collected bonus type
	 * can be stored as the active bonus without translation. BONUS_NONE (-1) cannot collide with
	 * any 3-bit type.
	 */
	public static final int    BONUS_NONE                                     = -1;
	public static final int    BONUS_WEIGHT                                   = Constants.COLLECTABLE_TYPE_WEIGHT_BONUS;
	public static final int    BONUS_SUPERBALL                                = Constants.COLLECTABLE_TYPE_SUPERBALL_BONUS;
	public static final int    BONUS_STICKY                                   = Constants.COLLECTABLE_TYPE_STICKY_BONUS;
	
	public static final int    BONUS_DURATION                                 = 250;

	/**
	 * The hurt time (200) comes before the death time (325). Keep HURT below DEATH so the hurt
	 * stage is reached first.
	 */
	public static final int    UNDERWATER_HURT_TIME                           = 200;
	public static final int    UNDERWATER_DEATH_TIME                          = 325;
	
	/**
	 * A candy is worth 100 points and each second 20.
	 */
	public static final int    SCORE_CANDY                                    = 100;
	public static final int    SCORE_PER_SECOND                               = 20;
	
	/**
	 * -1 marks a load not yet finished, 0 success, and 1 to 3 distinct failure reasons. Any value
	 * above 0 is a failure.
	 */
	public static final int    LOAD_INITIALIZED                               = -1;
	public static final int    LOAD_SUCCESSFUL                                = 0;
	public static final int    LOAD_NO_DATA                                   = 1;
	public static final int    LOAD_WRONG_HEADER                              = 2;
	public static final int    LOAD_INVALID_DATA                              = 3;
	
	/**
	 * Two distinct entry modes, 0 and 1.
	 */
	public static final int    RUN_INVOKE_MAIN_APP                            = 0;
	public static final int    RUN_INVOKE_ONLINE_SUBMIT                       = 1;

	/**
	 * Same value as MAX_LEVELS (16). Both must agree with MAX_SEASONS × LEVELS_PER_SEASON.
	 */
	public static final int    LEVEL_COUNT                          = 16;		// Defines how many levels there are in game count
	/**
	 * These are 1 and 2, not the 0 and 1 of NPC_DIRECTION_UP and NPC_DIRECTION_DOWN, so the two
	 * sets cannot be mixed.
	 */
	public static final int    UP = 1;
    public static final int    DOWN = 2;
}
