/*
 * Lazily loads entry names and icon ids from two application resource arrays and builds from them
 * an index-ordered list, a name-ordered list and three parallel arrays in name order. Every public
 * lookup and getter calls checkInit first, so callers never need to initialise anything. The
 * single instance is created by getInstance without any locking.
 */
package com.ralroren.iradar.pokemon;

import android.content.res.TypedArray;
import android.location.Location;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PokemonManager {
  private static PokemonManager _instance = null;

  private PokemonManager() {
  }

  public static PokemonManager getInstance() {
    if (_instance == null) {
      _instance = new PokemonManager();
    }
    return _instance;
  }

  public boolean isDisplayPokemonSettingOn() {
    return false;
  }

  public boolean isPokemonAlertsSettingOn() {
    return false;
  }

  public ArrayList<Pokemon> getPokemonArrayByAlpha() {
    checkInit();
    return pokemonArrayByAlpha;
  }

  public ArrayList<Pokemon> getPokemonArrayByIndex() {
    checkInit();
    return pokemonArrayByIndex;
  }

  public int[] getPokemonIndexesByAlpha() {
    checkInit();
    return allAlphaPokemonIndexes;
  }

  public String[] getPokemonNamesArrayByAlpha() {
    checkInit();
    return allAlphaPokemonNames;
  }

  public int[] getPokemonIconResourcesByAlpha() {
    checkInit();
    return allAlphaPokemonIconRids;
  }

  /**
   * A linear scan of the index-ordered list. It returns null when no entry carries that index,
   * which includes 0 because indexes start at 1.
   */
  public Pokemon getPokemon(int index) {
    checkInit();
    Pokemon pokemon;
    Iterator<Pokemon> iterator = pokemonArrayByIndex.iterator();

    while (iterator.hasNext()) {
      pokemon = iterator.next();
      if (pokemon.getIndex() == index) {
        return pokemon;
      }
    }
    return null;
  }

  /**
   * Matching ignores case, and the first hit in alphabetical order wins. A null name matches
   * nothing, so the result is null.
   */
  public Pokemon getPokemon(String name) {
    checkInit();
    Pokemon pokemon;
    Iterator<Pokemon> iterator = pokemonArrayByAlpha.iterator();

    while (iterator.hasNext()) {
      pokemon = iterator.next();
      if (pokemon.getName().equalsIgnoreCase(name)) {
        return pokemon;
      }
    }
    return null;
  }

  public Location longPressLocation = null;

  public static final int minPokemonIndex = 1;
  public static final int maxPokemonIndex = 151;
  private ArrayList<Pokemon> pokemonArrayByIndex = null;
  private ArrayList<Pokemon> pokemonArrayByAlpha = null;
  private String[] allPokemonNames = null;
  private TypedArray allPokemonIcons = null;
  private int[] allAlphaPokemonIndexes = null;
  private String[] allAlphaPokemonNames = null;
  private int[] allAlphaPokemonIconRids = null;

  /**
   * Both resource arrays are read only once, but the lists and arrays are rebuilt on every call.
   * Each getter therefore returns new objects, and a list obtained earlier is not changed by later
   * calls.
   */
  private void checkInit() {
    if (allPokemonNames == null) {
      initPokemonNames();
    }
    if (allPokemonIcons == null) {
      initPokemonIcons();
    }

    // set up pokemonArray for basic use!
    String aName = null;
    int aIconRid;
    // Uses the shorter length so that resource arrays of unequal size never cause an out-of-range
    // read. For example, 151 names and 150 icons give 150 entries.
    int max = Math.min(allPokemonNames.length, allPokemonIcons.length());

    pokemonArrayByIndex = new ArrayList<Pokemon>();

    Pokemon p1;
    for (int i = 0; i < max; i++) {
      aName = allPokemonNames[i];
      // Yields 0 when entry i is not a resource reference.
      aIconRid = allPokemonIcons.getResourceId(i, 0);
      // Indexes are 1-based, so the first resource entry gets index 1.
      p1 = new Pokemon(aName, i + 1, aIconRid);
      pokemonArrayByIndex.add(p1);
    }

    // shallow copy of the list, then sorted by name
    pokemonArrayByAlpha = new ArrayList<Pokemon>(pokemonArrayByIndex);
    // Both lists hold the same Pokemon objects, so an image cached through one list is visible
    // through the other.
    Collections.sort(pokemonArrayByAlpha, new PokemonAlphaComparator());

    allAlphaPokemonIndexes = new int[max];
    allAlphaPokemonNames = new String[max];
    allAlphaPokemonIconRids = new int[max];
    // Position i of each of the three arrays describes the same entry, the one at position i of
    // the alphabetical list.
    for (int i = 0; i < max; i++) {
      p1 = pokemonArrayByAlpha.get(i);
      int aIndex = p1.getIndex();
      aName = p1.getName();
      int aRid = p1.getIconRid();

      allAlphaPokemonIndexes[i] = aIndex;
      allAlphaPokemonNames[i] = aName;
      allAlphaPokemonIconRids[i] = aRid;
    }
  }

  private void initPokemonNames() {
    CobraApplication mainApp = (CobraApplication) CobraApplication
        .getAppContext();
    allPokemonNames = mainApp.getResources().getStringArray(
        R.array.pokemon_names);
  }

  private void initPokemonIcons() {
    CobraApplication mainApp = (CobraApplication) CobraApplication
        .getAppContext();
    // This TypedArray is held in a field and reused by every later checkInit call.
    allPokemonIcons = mainApp.getResources().obtainTypedArray(
        R.array.pokemon_icons);
  }
}
