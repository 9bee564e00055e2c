package com.jalnetor.game.mini_games.cross_stitch;

/**
 * The play screen of the cross-stitch game, whose code is not in this project.
 */
public class PlayScreen {
}
