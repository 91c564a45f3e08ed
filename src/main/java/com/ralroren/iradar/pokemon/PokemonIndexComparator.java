/*
 * Orders entries by ascending index, giving numeric rather than alphabetical order.
 */
package com.ralroren.iradar.pokemon;

import java.util.Comparator;

public class PokemonIndexComparator implements Comparator<Pokemon> {
  public int compare(Pokemon p1, Pokemon p2) {
    return p1.getIndex() - p2.getIndex();
  }
}
