package com.jalnetor.game;

/**
 * The mini games a JalneTorGame can be started with. Only BUBBLE_SMASHER and APP_RATER have their
 * code in this project.
 */
public enum MiniGameType {
	BUBBLE_SMASHER, FREE_FALL, COLOR_TAP, CAKE_TOWER, CLIFF_JUMP, CONNECT, MEMORY, SKY_HOP, COLORING, PUZZLE_ANIMALS,
	ANIMAL_NAMES, ANIMAL_SOUNDS, MATH_FOR_KIDS, ROCKET, CARS, SNAKE, APP_RATER
}
