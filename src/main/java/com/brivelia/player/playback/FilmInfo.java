/*
 * Exposes a film's rate, its title text and a source string.
 */
package com.brivelia.player.playback;

public interface FilmInfo {
   int getRate();

   CharSequence getFilmTitle();

   String getSource();
}
