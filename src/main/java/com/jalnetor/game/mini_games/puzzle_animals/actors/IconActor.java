package com.jalnetor.game.mini_games.puzzle_animals.actors;

/**
 * A puzzle icon of the animal puzzle game, whose code is not in this project.
 */
public class IconActor {
}
