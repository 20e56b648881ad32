/*
 * Loads run-length coded board layouts, a per-column attribute table and a scaled tile charset
 * into GameState, then edits and draws that board along with a set of UI bitmaps. The constructor
 * must run first: it sizes the board arrays and derives cellSize and the visible column and row
 * counts from uiScale and the screen size. loadAssets then fills layoutA, layoutB and attrSrc and
 * copies them into boardCells, terrainData and objectData, which later calls patch by tier,
 * overwrite with text tiles or animate. drawTileMap turns the scrolled window of boardCells into
 * charset draws each frame. Every draw method reuses the same two scratch rectangles.
 */
package com.melnedor.scrambler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Draws the tile board and UI bitmaps and decodes board data into GameState. Board cells are 25
 * rows of 1484, row-major, so a cell is yPos * 1484 + xPos and the cell below is +1484. terrainData
 * holds two bytes per column. objectData holds a two-byte entry per pair of columns, at the column
 * number rounded down to even.
 */
class SceneRenderer {
    /**
     * Thirty (x, y) pixel pairs, read in order by drawReels as ten groups of three positions. The
     * constructor multiplies every entry by uiScale once, so they are screen pixels afterwards; a
     * second SceneRenderer starts again from the unscaled values because this is an instance
     * field.
     */
    private int[] reelOffsets = {149, 201, 1311, 287, 925, 743, 981, 537, 1699, 361, 603, 47, 655, 301, 240, 631, 1761, 887, 1639, 1203, 127, 1117, 717, 799, 353, 981, 1189, 895, 1977, 183, 2139, 621, 1451, 735, 1441, 83, 461, 445, 1817, 621, 1955, 1095, 993, 157, 813, 1207, 1387, 1145, 175, 1505, 1209, 1379, 1695, 1487, 527, 1439, 1025, 1551, 2105, 1455};

    /**
     * Twelve animation frames of four tile ids each, in the order top-left, top-right,
     * bottom-left, bottom-right. animateCorner and animateCell read four entries starting at frame
     * * 4.
     */
    private short[] cornerAnimCells = {201, 202, 203, 204, 201, 202, 203, 204, 201, 202, 203, 204, 201, 202, 203, 204, 205, 206, 207, 208, 205, 206, 207, 208, 205, 206, 207, 208, 205, 206, 207, 208, 209, 210, 211, 212, 209, 210, 211, 212, 209, 210, 211, 212, 209, 210, 211, 212};
    // 224 byte pairs copied into terrainData by loadLayoutRows
    private byte[] layoutRowBytes = {15, 56, 15, 56, 15, 56, 15, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 40, 0, 40, 0, 40, 0,
            40, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 15, 56, 15, 56, 15, 56, 15, 56, 15, 56, 15, 56, 15, 56,
            15, 56, 15, 56, 15, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 24, 0, 24, 0, 24, 0, 24, 0, 24, 0,
            24, 0, 24, 0, 24, 0, 24, 0, 24, 0, 120, 0, 120, 0, 120, 0, 120, 0, 120, 0, 120, 0, 120, 0, 120, 0, 120,
            0, 120, 0, 120, 0, 120, 0, 120, 0, 120, 55, 120, 55, 120, 55, 120, 55, 120, 55, 120, 55, 120, 55, 120,
            55, 120, 55, 120, 55, 120, 55, 120, 55, 120, 55, -80, 55, -80, 55, -80, 55, -80, 55, -80, 55, -80, 111,
            -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80,
            111, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7,
            -80, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, 72, 7, -80, 7, -80, 7, -80, 7,
            -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 111, -80, 111, -80,
            111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111, -80, 111,
            -80, 111, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80, 23, -80,
            23, 56, 23, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 56, 0, 48, 0, 48, 0, 48, 0, 48, 0,
            48, 0, 48, 0, 48, 0, 48, 0, 48, 0, 48, 15, 48, 15, 48, 15, 48, 15, 48, 15, 48, 15, 48, 15, 48, 15, 48,
            15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 15, -80, 79, -80, 79,
            -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80, 79, -80,
            79, -80, 79, -80, 79, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7, -80, 7,
            -80, 7, -80, 7, -80, 7, 40, 7, 40, 7, 56, 7, 56, 7, 56, 7, 56, 7, 56, 7, 56};
    // RLE-compressed source of layoutB
    private byte[] compressedMap = {1, 2, 1, 4, 24, 1, 16, 0, 1, 10, 24, 1, 30, 0, 1, 30, 24, 1, 36, 25, 1, 26, 24, 1, 18, 0, 1, 34,
            24, 1, 24, 25, 1, 16, 0, 1, 10, 25, 1, 30, 0, 1, 30, 24, 1, 36, 0, 1, 26, 24, 1, 18, 0, 1, 18, 25, 1,
            16, 24, 1, 80, 0, 1, 30, 24, 1, 36, 0, 1, 14, 24, 1, 12, 25, 1, 36, 0, 1, 16, 24, 1, 30, 0, -63, -62, 1,
            24, 0, 1, 10, 25, 1, 14, 0, 1, 30, 24, 1, 36, 0, 1, 14, 24, 1, 48, 0, 1, 16, 24, 1, 30, 0, -61, -60, 1,
            24, 0, 1, 10, 24, 1, 14, 0, 1, 30, 24, 1, 36, 0, 1, 14, 24, 1, 48, 0, 1, 16, 24, 1, 20, 0, -63, -62,
            -63, -62, 1, 6, 0, 1, 4, 25, 1, 10, 0, -63, -62, -63, -62, -63, -62, -63, -62, 1, 4, 0, 1, 10, 24, 1,
            14, 0, 1, 30, 24, 1, 36, 0, 1, 14, 24, 1, 48, 0, 1, 16, 24, 1, 12, 0, 25, 25, 1, 6, 0, -61, -60, -61,
            -60, 1, 6, 0, 1, 4, 24, 1, 10, 0, -61, -60, -61, -60, -61, -60, -61, -60, 1, 4, 0, 1, 10, 24, 1, 14, 0,
            1, 18, 25, 1, 12, 24, 1, 36, 0, 1, 14, 24, 1, 20, 0, 1, 18, 25, 1, 10, 0, 1, 16, 24, 1, 12, 0, 24, 24,
            1, 6, 0, 1, 10, 25, 1, 4, 24, 1, 22, 25, 1, 10, 24, 1, 32, 0, 1, 12, 24, 1, 36, 0, 1, 14, 24, 1, 10, 0,
            1, 10, 25, 1, 18, 24, 1, 10, 0, 1, 16, 24, 1, 12, 0, 24, 24, 1, 6, 25, 1, 46, 24, 1, 32, 0, 1, 12, 24,
            1, 36, 0, 1, 14, 24, 1, 10, 0, 1, 28, 24, 1, 10, 0, 1, 16, 24, 1, 12, 0, 1, 54, 24, 1, 32, 0, 1, 12, 24,
            1, 12, 0, 1, 10, 25, 1, 14, 0, 1, 14, 24, 1, 10, 0, 1, 28, 24, 1, 10, 0, 1, 16, 25, 1, 12, 0, 1, 54, 24,
            1, 32, 0, 1, 12, 24, 1, 12, 0, 1, 10, 24, 1, 14, 0, 1, 14, 24, 1, 10, 0, 1, 28, 24, 1, 38, 0, 1, 54, 24,
            1, 32, 0, 1, 12, 24, 1, 12, 0, 1, 10, 24, 1, 14, 0, 1, 14, 24, 1, 10, 0, 1, 28, 24, 1, 38, 0, 1, 54, 24,
            1, 32, 0, 1, 12, 24, 1, 12, 0, 1, 10, 24, 1, 14, 0, 1, 14, 24, 1, 10, 0, 1, 28, 24, 1, 38, 0, 1, 54, 24,
            1, 8, 0, -63, -62, -63, -62, -63, -62, -63, -62, -63, -62, -63, -62, 1, 12, 0, 1, 12, 25, 1, 12, 0, 1,
            10, 24, 1, 14, 0, 1, 14, 25, 1, 10, 0, 1, 28, 24, 1, 38, 0, 1, 54, 24, 1, 8, 0, -61, -60, -61, -60, -61,
            -60, -61, -60, -61, -60, -61, -60, 1, 36, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1, 38, 0, 1, 54, 24, 1, 26,
            25, 1, 30, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1, 38, 0, 1, 80, 24, 1, 30, 0, 1, 10, 24, 1, 38, 0, 1, 28,
            24, 1, 38, 0, 1, 80, 24, 1, 30, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1, 38, 0, 1, 80, 24, 1, 30, 0, 1, 10,
            24, 1, 38, 0, 1, 28, 24, 1, 38, 0, 1, 80, 24, 1, 30, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1, 38, 0, 1, 80,
            24, 1, 8, 0, -63, -62, -63, -62, -63, -62, -63, -62, 1, 14, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1, 38, 0,
            1, 80, 24, 1, 8, 0, -61, -60, -61, -60, -61, -60, -61, -60, 1, 14, 0, 1, 10, 24, 1, 38, 0, 1, 28, 24, 1,
            38, 0, 1, 80, 24, 1, 30, 25, 1, 10, 24, 1, 38, 25, 1, 28, 24, 1, 38, 25, 2, -56, 1, 24, 1, -125, 68, 1,
            17, 0, 1, -119, 74, 1, 31, 0, 1, -99, 94, 0, 1, -93, -92, 0, 1, -103, 90, 1, 19, 0, 1, -95, 98, 0, 1,
            -109, -109, 0, 1, -125, -124, 1, 17, 0, 1, -119, -118, 1, 31, 0, 1, -99, 94, 1, 37, 0, 1, -103, 90, 1,
            19, 0, 1, -111, -110, 0, 1, -113, 80, 1, 81, 0, 1, -99, 94, 1, 37, 0, 1, -115, 78, 0, 1, -117, -116, 1,
            37, 0, 1, -113, 80, 1, 57, 0, 1, -119, -118, 1, 15, 0, 1, -99, 94, 1, 37, 0, 1, -115, 78, 1, 49, 0, 1,
            -113, 80, 1, 57, 0, 1, -119, 74, 1, 15, 0, 1, -99, 94, 1, 37, 0, 1, -115, 78, 1, 49, 0, 1, -113, 80, 1,
            31, 0, 1, -125, -124, 1, 23, 0, 1, -119, 74, 1, 15, 0, 1, -99, 94, 1, 37, 0, 1, -115, 78, 1, 49, 0, 1,
            -113, 80, 1, 13, 0, -126, 1, 17, 0, 1, -125, 68, 1, 23, 0, 1, -119, 74, 1, 15, 0, 1, -111, -110, 0, 1,
            -117, 76, 1, 37, 0, 1, -115, 78, 1, 21, 0, 1, -111, -110, 1, 11, 0, 1, -113, 80, 1, 13, 0, 66, 1, 7, 0,
            1, -119, -118, 0, 1, -125, 68, 0, 1, -107, -106, 0, 1, -119, 74, 1, 33, 0, 1, -117, 76, 1, 37, 0, 1,
            -115, 78, 1, 11, 0, 1, -119, -118, 0, 1, -111, 82, 1, 11, 0, 1, -113, 80, 1, 13, 0, 66, 0, 1, -123,
            -123, 0, 1, 7, 104, 1, -90, 103, 1, 33, 0, 1, -117, 76, 1, 37, 0, 1, -115, 78, 1, 11, 0, 1, -101, 92, 1,
            11, 0, 1, -113, 80, 1, 13, 0, 1, -121, 71, 0, 1, 7, 104, 1, -90, 103, 1, 33, 0, 1, -117, 76, 1, 13, 0,
            1, -119, -118, 1, 15, 0, 1, -115, 78, 1, 11, 0, 1, -101, 92, 1, 11, 0, 1, -113, -112, 1, 13, 0, 1, -121,
            71, 0, 1, 7, 104, 1, -90, 103, 1, 33, 0, 1, -117, 76, 1, 13, 0, 1, -119, 74, 1, 15, 0, 1, -115, 78, 1,
            11, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 7, 104, 1, -90, 103, 1, 33, 0, 1, -117, 76, 1, 13, 0,
            1, -119, 74, 1, 15, 0, 1, -115, 78, 1, 11, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 7, 104, 1, -90,
            103, 1, 33, 0, 1, -117, 76, 1, 13, 0, 1, -119, 74, 1, 15, 0, 1, -115, 78, 1, 11, 0, 1, -101, 92, 1, 39,
            0, 1, -121, 71, 0, 1, 7, 104, 1, -90, 103, 1, 33, 0, 1, -117, -116, 1, 13, 0, 1, -119, 74, 1, 15, 0, 1,
            -115, -114, 1, 11, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 7, 104, 1, -90, 103, 1, 57, 0, 1, -119,
            74, 1, 39, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 7, 104, 1, -90, 103, 0, 1, -103, -102, 1, 31, 0,
            1, -119, 74, 1, 39, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1,
            -119, 74, 1, 39, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1, -119,
            74, 1, 39, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1, -119, 74, 1,
            39, 0, 1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1, -119, 74, 1, 39, 0,
            1, -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1, -119, 74, 1, 39, 0, 1,
            -101, 92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 1, 31, 0, 1, -119, 74, 1, 39, 0, 1, -101,
            92, 1, 39, 0, 1, -121, 71, 0, 1, 33, 104, 1, -90, 103, 0, 1, -99, -98, 0, 1, -119, 74, 0, 1, -91, -90,
            0, 1, -101, 92, 0, 1, -91, -90, 0, 1, -121, 71, 0, 2, -72, 0, 104, 1, -89, 103, 0, 2, -72, 0, 104, 1,
            -89, 103, 0, 1, 0};

    // RLE-compressed source of objectData
    private byte[] compressedFlags = {3, 5, 3, 44, 0, 2, 72, 0, 0, 2, 72, 0, 0, 2, 72, 0, 0, 2, 72, 2, 72, 2, 72, 0, 0, 4, 72, 3, 22,
            0, 2, -88, 2, -88, 3, 4, 0, 1, -88, 1, -88, 0, 0, 2, -88, 2, -88, 4, -88, 3, 8, 0, 2, -88, 0, 0, 2, -88,
            0, 0, 2, -88, 4, -88, 1, -88, 3, 4, 0, 2, -88, 3, 4, 0, 2, -112, 0, 0, 2, -120, 0, 0, 2, -120, 0, 0, 2,
            -128, 2, -128, 0, 0, 4, 120, 1, 120, 0, 0, 2, 104, 2, 104, 3, 4, 0, 2, 96, 2, 96, 0, 0, 2, 88, 2, 88, 3,
            12, 0, 2, -128, 2, -128, 3, 4, 0, 2, 112, 3, 4, 0, 2, 96, 3, 10, 0, 2, 64, 0, 0, 1, 80, 3, 4, 0, 2, 104,
            3, 4, 0, 2, 88, 4, 88, 0, 0, 2, 88, 3, 10, 0, 2, -104, 0, 0, 1, -104, 1, -104, 0, 0, 2, -120, 3, 12, 0,
            2, -112, 3, 8, 0, 1, -96, 0, 0, 4, -88, 0, 0, 2, -96, 0, 0, 2, -112, 4, -112, 3, 10, 0, 2, 112, 2, 112,
            4, 112, 1, 112, 0, 0, 2, 120, 2, 120, 2, 120, 3, 4, 0, 1, 112, 2, 112, 4, 112, 3, 4, 0, 1, -120, 3, 22,
            0, 1, -96, 3, 58, 0, 2, -104, 1, -104, 2, -104, 1, -104, 0, 0, 4, -96, 4, -96, 0, 0, 2, -104, 0, 0, 2,
            -120, 3, 10, 0, 4, -112, 2, -112, 0, 0, 4, -104, 0, 0, 2, -96, 1, -96, 3, 10, 0, 2, -104, 2, -104, 1,
            -104, 1, -104, 0, 0, 2, -96, 2, -96, 0, 0, 4, -104, 0, 0, 2, -120, 3, 10, 0, 4, -112, 4, -112, 0, 0, 2,
            -104, 0, 0, 4, -96, 4, -96, 3, 6, 0, 2, -88, 0, 0, 1, -88, 2, -88, 2, -88, 0, 0, 4, -88, 2, -88, 4, -88,
            3, 12, 0, 2, -88, 1, -88, 3, 4, 0, 2, -88, 2, -88, 2, -88, 0, 0, 4, -88, 3, 8, 0, 2, -88, 3, 12, 0, 2,
            -88, 1, -88, 2, -88, 3, 8, 0, 1, -96, 3, 10, 0, 2, -96, 0, 0, 4, -88, 1, -88, 3, 10, 0, 1, -88, 3, 4, 0,
            4, -88, 4, -88, 0, 0, 1, -88, 2, -88, 2, -88, 3, 6, 0, 4, -88, 4, -88, 2, -88, 1, -88, 2, -88, 3, 10, 0,
            1, -88, 3, 8, 0, 4, -88, 3, 12, 0, 1, -88, 2, -88, 2, -88, 3, 8, 0, 1, -96, 3, 14, 0, 4, -88, 1, -88, 3,
            8, 0, 2, -88, 3, 12, 0, 2, -88, 2, -88, 1, -88, 3, 8, 0, 1, -96, 3, 14, 0, 1, -88, 4, -88, 3, 12, 0, 2,
            56, 2, 40, 0, 0, 2, 64, 2, 40, 0, 0, 2, 32, 0, 0, 2, 32, 2, 32, 2, 48, 1, 48, 2, 64, 2, 64, 2, 80, 1,
            80, 2, 96, 2, 96, 4, 88, 4, 88, 2, 88, 0, 0, 2, 104, 0, 0, 2, 88, 0, 0, 2, 72, 0, 0, 2, 56, 0, 0, 2, 40,
            3, 4, 0, 2, 32, 3, 4, 0, 2, 40, 0, 0, 2, 48, 0, 0, 2, 56, 0, 0, 2, 64, 0, 0, 2, 72, 3, 4, 0, 4, 72, 1,
            72, 4, 72, 2, 72, 2, 72, 2, 64, 1, 56, 4, 48, 2, 40, 2, 40, 3, 4, 0, 2, 40, 3, 4, 0, 2, 24, 2, 16, 2,
            32, 0, 0, 2, 24, 0, 0, 2, 40, 1, 24, 0, 0, 2, 40, 0, 0, 2, 40, 0, 0, 2, 24, 0, 0, 2, 24, 0, 0, 1, 40, 0,
            0, 1, 40, 0, 0, 1, 40, 2, 56, 2, 40, 0, 0, 2, 64, 2, 40, 0, 0, 2, 32, 0, 0, 2, 32, 2, 32, 2, 48, 1, 48,
            2, 64, 2, 64, 2, 80, 1, 80, 2, 96, 2, 96, 4, 88, 4, 88, 2, 88, 0, 0, 2, 104, 0, 0, 2, 88, 0, 0, 2, 72,
            0, 0, 2, 56, 0, 0, 2, 40, 3, 4, 0, 2, 32, 3, 4, 0, 2, 40, 0, 0, 2, 48, 0, 0, 2, 56, 0, 0, 2, 64, 0, 0,
            2, 72, 3, 4, 0, 4, 72, 1, 72, 4, 72, 2, 72, 2, 72, 2, 64, 1, 56, 4, 48, 2, 40, 2, 40, 3, 4, 0, 2, 40, 3,
            4, 0, 2, 24, 2, 16, 2, 32, 0, 0, 2, 24, 0, 0, 2, 40, 1, 24, 0, 0, 2, 40, 0, 0, 2, 40, 0, 0, 2, 24, 3, 8,
            0, 1, 40, 1, 40, 3, 6, 0, 1, 24, 3, 12, 0, 1, 40, 1, 40, 1, 40, 1, 40, 3, 22, 0, 1, 104, 1, 104, 1, 104,
            1, 104, 1, 104, 1, 104, 3, 14, 0, 1, -96, 1, -96, 1, -96, 1, -96, 5, -80, 0, 0, 8, -112, 3, 54, 0, 8,
            -112, 3, 14, 0, 3, 0};
    // Label text written into the layout by writeLabels
    private char[] tagChars1 = {'d','e','m','o',0};
    private char[] tagChars2 = {'g','a','m','e','s',0};
    private char[] tagChars3 = {'.','e','x','a','m','p','l','e',0};

    /**
     * Pixel sizes of the four reel tile kinds drawn by drawReels, scaled from 28, 20, 30 and 35.
     * Each one is used as both the width and the height of the source and destination squares.
     */
    private int digitWidth1;
    private int digitWidth2;
    private int digitWidth3;
    private int digitWidth4;

    /**
     * Static, so one charset is shared by every instance and is the source for both drawTileMap
     * and drawReels. It is a single row of square tiles, with tile n starting at x = n *
     * tileSizeF.
     */
    static Bitmap charsetBitmap;
    private Bitmap gpgsIcon;
    private Bitmap optionArrow;
    private Bitmap achievementIcon;
    private Bitmap leaderboardIcon;
    private Bitmap freeCreditButton;
    private Bitmap freeCreditButtonBw;
    private Bitmap pileOfCoins;
    private Bitmap pileOfCoinsBw;
    private Bitmap videoIcon;
    private Bitmap privacyPolicy;
    private Bitmap playButton;

    // Exit screen bitmaps
    private Bitmap exitPanel;
    private Bitmap exitPlaceholder;
    private Bitmap exitX;
    private Bitmap exitIcons;

    // Animated background bitmap
    private Bitmap animBitmap;
    /**
     * Static frame counter shared by animateCorner and animateCell, so calling both in one tick
     * advances it twice.
     */
    private static int tileAnimFrame;

    private Bitmap creditScreen;

    /**
     * Wall-clock time after which drawAnimBackground loads the next frame; it is set to the
     * current time plus frameInterval on each load.
     */
    private long lastAnimTime;
    /**
     * Index of the animFrames entry to load next; it wraps to 0 after the last entry.
     */
    private int animIndex;

    // Milliseconds between background animation frames
    private static int frameInterval = 180;

    /**
     * Twenty-nine resource ids played in order. The first eight are the same image, so after the
     * list wraps to 0 that picture stays for eight intervals, about 1.44 s at 180 ms, before the
     * changing frames resume.
     */
    private int animFrames[] = {
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f3b,
            R.drawable.f4,
            R.drawable.f5,
            R.drawable.f6,
            R.drawable.f7,
            R.drawable.f8,
            R.drawable.f9,
            R.drawable.f10,
            R.drawable.f11,
            R.drawable.f12,
            R.drawable.f13,
            R.drawable.f14,
            R.drawable.f16,
            R.drawable.f17,
            R.drawable.f18,
            R.drawable.f19,
            R.drawable.f20,
            R.drawable.f21,
            R.drawable.f22,
            R.drawable.f23,
            R.drawable.f24,
            R.drawable.f25
    };

    /**
     * Canvas locked from the surface holder by drawScreenToSurface and posted back within the same
     * call.
     */
    private Canvas surfaceCanvas;
    /**
     * Scratch rectangles overwritten by every draw method before each drawBitmap call, so draw
     * calls must not run on two threads at once.
     */
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private RectF dstRect = new RectF(0, 0, 0, 0);

    /**
     * Derives the board geometry from GameState.uiScale and the screen size, which must already be
     * set, and allocates the runtime board arrays that loadAssets and every board-writing method
     * depend on.
     */
    SceneRenderer(Context context) {
        // cellSize is truncated while tileSizeF keeps the fraction, so charset offsets can be
        // computed as id * tileSizeF and rounded. At uiScale 1.33 tileSizeF is 85.12 and cellSize
        // 85, so tile 100 starts at pixel 8512 rather than 8500.
        GameState.cellSize = (int) (GameState.uiScale * 64.0F);
        GameState.tileSizeF = GameState.uiScale * 64.0F;

        GameState.maxRows = 25;
        GameState.startCol = 9;
        // Example: 1920 x 1080 at uiScale 1.5 gives cellSize 96, viewCols 20 - 9 = 11, colCount 12
        // and rowCount 11. The extra column covers the partly scrolled one.
        GameState.viewCols = (GameState.screenWidth / GameState.cellSize) - GameState.startCol;
        GameState.colCount = GameState.viewCols + 1;
        GameState.rowCount = GameState.screenHeight / GameState.cellSize;
        // Capped because boardCells has only 25 rows; a taller screen would otherwise make
        // drawTileMap read past the last row.
        if (GameState.rowCount > 25) {
            GameState.rowCount = 25;
        }
        // Truncates each scaled offset to whole pixels; at uiScale 1.5 an entry of 149 becomes
        // 223.
        for (int i = 0; i < 60; i++) {
            reelOffsets[i] = (int) (float) (reelOffsets[i] * GameState.uiScale);
        }

        // At uiScale 1.5 these come to 42, 30, 45 and 52 pixels; the last truncates from 52.5.
        digitWidth1 = (int) (28 * GameState.uiScale);
        digitWidth2 = (int) (20 * GameState.uiScale);
        digitWidth3 = (int) (30 * GameState.uiScale);
        digitWidth4 = (int) (35 * GameState.uiScale);

        // Board: 25 rows of 1484 cells
        GameState.boardCells = new short[37100];
        // Two bytes per board column, the same layout attrSrc is built in by loadAssets.
        GameState.terrainData = new byte[2968];
        // 742 two-byte entries, one for each pair of columns.
        GameState.objectData = new byte[1484];
    }

    /**
     * Decodes every board source into GameState, loads the charset and the UI bitmaps, then resets
     * the runtime arrays from the decoded copies. The constructor must have run, since
     * copyBaseLayer, copyAttributes and decodeFlagRuns write into the arrays it allocated. An
     * exception while opening or reading either asset is caught and the method carries on.
     */
    void loadAssets(Context context) {
        byte[] compressedData = null;
        byte[] tempBuffer;
        int srcIdx;
        int dstIdx;
        AssetManager assets = context.getAssets();
        try {
            // The buffer is sized from available() and filled by one read call, then handed to
            // decompressRle as the compressed stream.
            InputStream assetStream = assets.open("Layout16.bin");
            int available = assetStream.available();
            compressedData = new byte[available];
            assetStream.read(compressedData);
            assetStream.close();
        } catch (Exception e) {
        }
        GameState.layoutA = new short[37100];
        tempBuffer = new byte[74200];  // RLE output: low bytes, then high bytes
        decompressRle(tempBuffer, compressedData);
        srcIdx = 0;
        dstIdx = 0;
        int layoutSize = 37100;
        // Each cell joins a low byte from the first half of tempBuffer with the high byte 37100
        // bytes later; low 0x34 and high 0x12 give 0x1234. A high byte of 0x80 or more yields a
        // negative short, whose top bits drawTileMap reads as strip flags.
        while (srcIdx < layoutSize) {
            int lowByte = tempBuffer[srcIdx] & 0xFF;
            int highByte = tempBuffer[srcIdx + layoutSize] & 0xFF;
            short cell = (short) (lowByte | (highByte << 8));
            GameState.layoutA[dstIdx] = cell;
            srcIdx++;
            dstIdx++;
        }

        // layoutB (5600 entries), decompressed into the same buffer
        GameState.layoutB = new short[5600];
        // This reuses tempBuffer. Only the first 11200 bytes (2 x 5600) are read, so whatever
        // Layout16.bin left beyond them does not matter.
        decompressRle(tempBuffer, compressedMap);
        srcIdx = 0;
        dstIdx = 0;
        int mapFullSize = 5600;
        // Same split as layoutA, with each high byte 5600 bytes after its low byte.
        while (srcIdx < mapFullSize) {
            int lowByte = tempBuffer[srcIdx] & 0xFF;
            int highByte = tempBuffer[srcIdx + mapFullSize] & 0xFF;
            short cell = (short) (lowByte | (highByte << 8));
            GameState.layoutB[dstIdx] = cell;
            srcIdx++;
            dstIdx++;
        }
        Resources res = context.getResources();
        Bitmap charsetImage = BitmapFactory.decodeResource(res, R.drawable.map_charset);
        // Scaled without filtering, so tiles keep hard edges. The result is one cell high, and
        // tile n starts at n * 64 * uiScale.
        Bitmap scaledCharset = Bitmap.createScaledBitmap(charsetImage, (int) (24900 * GameState.uiScale), (int) (64 * GameState.uiScale), false);
        charsetImage.recycle();
        // Copied into an RGB_565 bitmap, which holds two bytes per pixel and no alpha, after which
        // the ARGB source is recycled.
        charsetBitmap = Bitmap.createBitmap(scaledCharset.getWidth(), scaledCharset.getHeight(), Bitmap.Config.RGB_565);
        Canvas tempCanvas = new Canvas();
        tempCanvas.setBitmap(charsetBitmap);
        tempCanvas.drawBitmap(scaledCharset, 0, 0, null);
        scaledCharset.recycle();

        // Load GPGS icons
        loadGpgsIcon(context);
        loadOptionArrow(context);
        // loadLeaderboardIcon runs before loadAchievementIcon and both set GameState.iconOffset,
        // so after loadAssets it holds 126 * uiScale.
        loadLeaderboardIcon(context);
        loadAchievementIcon(context);
        loadCreditButtons(context);

        // BGColTab.bin is read into the Layout16.bin buffer
        try {
            // The file is read into the array already allocated for Layout16.bin, so its bytes
            // must fit within that array's length.
            InputStream idMapStream = assets.open("BGColTab.bin");
            idMapStream.available();
            idMapStream.read(compressedData);
            idMapStream.close();
        } catch (Exception idMapException) {
        }

        // Decompress BGColTab.bin and interleave its two 1484-byte halves
        decompressRle(tempBuffer, compressedData);
        // Kept as the untouched copy that copyAttributes restores terrainData from.
        GameState.attrSrc = new byte[2968];
        int pass1Offset = 0;
        int pass2Offset = 1484;
        int outIdx = 0;
        // attrSrc ends up with two bytes per board column: column 3 gets tempBuffer[3] at index 6
        // and tempBuffer[1487] at index 7.
        while (pass2Offset < 1484 * 2) {
            // Masking with 0xFF and casting back to byte leaves the value unchanged; each pair is
            // written first-half byte first.
            GameState.attrSrc[outIdx++] = (byte) (tempBuffer[pass1Offset] & 0xFF);
            GameState.attrSrc[outIdx++] = (byte) (tempBuffer[pass2Offset] & 0xFF);
            pass1Offset++;
            pass2Offset++;
        }

        // Initialize runtime boardCells map for gameplay
        copyBaseLayer();
        // Copy attrSrc to runtime mask
        copyAttributes();
        // Runs last, after the board and terrain copies; objectData is rebuilt from the in-class
        // compressedFlags table rather than from an asset.
        decodeFlagRuns();
    }

    // copyBaseLayer: copy layoutA to boardCells
    void copyBaseLayer() {
        // Restores every board cell from layoutA, discarding the text, tier blocks, labels and
        // animation frames that later calls wrote.
        for (int i = 0; i < 37100; i++) {
            GameState.boardCells[i] = GameState.layoutA[i];
        }
    }

    // copyAttributes: copy attrSrc to terrainData
    void copyAttributes() {
        // Restores all 2968 terrain bytes from attrSrc, which also discards the columns
        // loadLayoutRows overwrote.
        for (int i = 0; i < 2968; i++) {
            GameState.terrainData[i] = GameState.attrSrc[i];
        }
    }

    // decodeFlagRuns: decompress compressedFlags into objectData
    void decodeFlagRuns() {
        // objectData is 1484 bytes, so the stream must not expand past that. Bytes beyond the
        // decoded output keep their previous values, so only the bytes the stream emits are reset.
        decompressRle(GameState.objectData, compressedFlags);
    }

    /**
     * Decoded at resource size, scaled to 256 x 192 design pixels times uiScale without filtering,
     * and the decoded copy recycled; the other icon loaders follow the same decode, scale and
     * recycle steps.
     */
    private void loadGpgsIcon(Context context) {
        Resources res = context.getResources();
        Bitmap icon256 = BitmapFactory.decodeResource(res, R.drawable.gpgs_icon);
        gpgsIcon = Bitmap.createScaledBitmap(icon256, (int) (256 * GameState.uiScale), (int) (192 * GameState.uiScale), false);
        icon256.recycle();
    }


    private void loadOptionArrow(Context context) {
        Resources res = context.getResources();
        Bitmap icon256 = BitmapFactory.decodeResource(res, R.drawable.option_arrow);
        // Scaled to a square of 128 design pixels; drawOptionArrow draws it at this size.
        optionArrow = Bitmap.createScaledBitmap(icon256, (int) (128 * GameState.uiScale), (int) (128 * GameState.uiScale), false);
        icon256.recycle();
    }

    private void loadAchievementIcon(Context context) {
        Resources res = context.getResources();
        Bitmap icon256 = BitmapFactory.decodeResource(res, R.drawable.gpgs_icon_achievements);
        GameState.iconOffset = (int) (126 * GameState.uiScale);
        achievementIcon = Bitmap.createScaledBitmap(icon256, (int) (192 * GameState.uiScale), (int) (192 * GameState.uiScale), false);
        icon256.recycle();
    }

    private void loadLeaderboardIcon(Context context) {
        Resources res = context.getResources();
        Bitmap icon256 = BitmapFactory.decodeResource(res, R.drawable.gpgs_icon_leaderboards);
        GameState.iconOffset = (int) (127 * GameState.uiScale);
        leaderboardIcon = Bitmap.createScaledBitmap(icon256, (int) (192 * GameState.uiScale), (int) (192 * GameState.uiScale), false);
        icon256.recycle();
    }

    private void loadCreditButtons(Context context) {
        Resources res = context.getResources();
        Bitmap icon256 = BitmapFactory.decodeResource(res, R.drawable.freecredbutton);
        // The two button images share one 350 x 32 design size, and the coloured and monochrome
        // coin piles differ, 128 x 67 against 64 x 34; their draw methods then stretch them by
        // fixed factors.
        freeCreditButton = Bitmap.createScaledBitmap(icon256, (int) (350 * GameState.uiScale), (int) (32 * GameState.uiScale), false);
        icon256.recycle();
        
        Bitmap icon256bw = BitmapFactory.decodeResource(res, R.drawable.freecredbuttonbw);
        freeCreditButtonBw = Bitmap.createScaledBitmap(icon256bw, (int) (350 * GameState.uiScale), (int) (32 * GameState.uiScale), false);
        icon256bw.recycle();
        
        Bitmap iconCoins = BitmapFactory.decodeResource(res, R.drawable.pileofcoins);
        pileOfCoins = Bitmap.createScaledBitmap(iconCoins, (int) (128 * GameState.uiScale), (int) (67 * GameState.uiScale), false);
        iconCoins.recycle();
        
        Bitmap iconCoinsBw = BitmapFactory.decodeResource(res, R.drawable.pileofcoins2bw);
        pileOfCoinsBw = Bitmap.createScaledBitmap(iconCoinsBw, (int) (64 * GameState.uiScale), (int) (34 * GameState.uiScale), false);
        iconCoinsBw.recycle();
        
        Bitmap iconVideo = BitmapFactory.decodeResource(res, R.drawable.videoicon);
        videoIcon = Bitmap.createScaledBitmap(iconVideo, (int) (52 * GameState.uiScale), (int) (44 * GameState.uiScale), false);
        iconVideo.recycle();
        
        Bitmap iconPolicy = BitmapFactory.decodeResource(res, R.drawable.ppolicy);
        privacyPolicy = Bitmap.createScaledBitmap(iconPolicy, (int) (140 * GameState.uiScale), (int) (26 * GameState.uiScale), false);
        iconPolicy.recycle();
        
        // The play button is kept at its decoded size because drawPlayButton applies uiScale
        // itself.
        playButton = BitmapFactory.decodeResource(res, R.drawable.play_button);
    }

    // Load exit screen bitmaps (on demand)
    void loadExitScreen(Context context) {
        // Loads the four exit-screen bitmaps, each in its own try block. An OutOfMemoryError
        // releases the main UI bitmaps through GameView.boardRenderer, shows the out-of-memory
        // message and returns, so bitmaps after the failing one are not loaded; drawExitIcons,
        // drawExitPlaceholder and drawExitX return without drawing while their field is null.
        Resources res = context.getResources();

        try {
            Bitmap iconsRaw = BitmapFactory.decodeResource(res, R.drawable.exit_screen_icons1);
            // 512 design pixels tall; drawExitIconsBottom cuts it at a third of that height.
            exitIcons = Bitmap.createScaledBitmap(iconsRaw, (int) (192 * GameState.uiScale), (int) (512 * GameState.uiScale), false);
            iconsRaw.recycle();
        } catch (OutOfMemoryError e) {
            GameView.boardRenderer.recycleBitmaps();
            GameView.gamesHelper.showOutOfMemory();
            return;
        }

        try {
            Bitmap panelRaw = BitmapFactory.decodeResource(res, R.drawable.exit_screen_panel);
            exitPanel = Bitmap.createScaledBitmap(panelRaw, (int) (576 * GameState.uiScale), (int) (1600 * GameState.uiScale), false);
            panelRaw.recycle();
        } catch (OutOfMemoryError e) {
            GameView.boardRenderer.recycleBitmaps();
            GameView.gamesHelper.showOutOfMemory();
            return;
        }

        try {
            Bitmap ph = BitmapFactory.decodeResource(res, R.drawable.exit_screen_ph);
            int containerHeight = GameState.screenHeight - (3 * GameState.cellSize); // screen height less three tiles
            // Example: a screen 1080 high with cellSize 96 gives 792, a ratio of about 1.565, and
            // a 740 x 792 bitmap, keeping the 473:506 shape.
            float scaleRatio = (float) containerHeight / 506.0f;
            int phW = (int) (473 * scaleRatio);
            int phH = (int) (506 * scaleRatio);
            // Its height follows the screen rather than uiScale: phH equals containerHeight up to
            // truncation, and phW keeps the source proportions.
            exitPlaceholder = Bitmap.createScaledBitmap(ph, phW, phH, false);
            ph.recycle();
        } catch (OutOfMemoryError e) {
            GameView.boardRenderer.recycleBitmaps();
            GameView.gamesHelper.showOutOfMemory();
            return;
        }

        try {
            Bitmap xIcon = BitmapFactory.decodeResource(res, R.drawable.exitxnew);
            exitX = Bitmap.createScaledBitmap(xIcon, (int) (162 * GameState.uiScale), (int) (164 * GameState.uiScale), false);
            xIcon.recycle();
        } catch (OutOfMemoryError e) {
            GameView.boardRenderer.recycleBitmaps();
            GameView.gamesHelper.showOutOfMemory();
            return;
        }
    }

    // Clears the first 50 cells of each of the 25 board rows
    void clearBaseLayer() {
        // Zero is the empty cell that drawTileMap skips, so the cleared area shows whatever was
        // drawn beneath the map. Row 1 starts at 1484, reached after 50 writes plus the skip of
        // 1434.
        int j = 0;
        for (int i = 0; i < 25; i++) {
            for (int k = 0; k < 50; k++) {
                GameState.boardCells[j] = 0;
                j++;
            }
            j += 1434; // advance to the next row (1484 - 50)
        }
    }

    // Copies the first 50 cells of each row to columns 100-149
    void duplicateBlock() {
        // Row r reads cells r * 1484 to r * 1484 + 49 and writes them 100 cells further on; source
        // and target never overlap, so the copy order does not matter. With restoreBlock this
        // saves and brings back the first 50 columns.
        int j = 0;
        for (int i = 0; i < 25; i++) {
            for (int k = 0; k < 50; k++) {
                GameState.boardCells[j + 100] = GameState.boardCells[j];
                j++;
            }
            j += 1434;
        }
    }

    // Copies columns 100-149 of each row back to the first 50 cells
    void restoreBlock() {
        // Inverse of duplicateBlock: j walks the first 50 columns and n the same cells 100 columns
        // further, and both advance by 1434 at a row end so they stay on the same row.
        int j = 0;
        int n = 100;
        for (int i = 0; i < 25; i++) {
            for (int k = 0; k < 50; k++) {
                GameState.boardCells[j] = GameState.boardCells[n];
                j++;
                n++;
            }
            j += 1434;
            n += 1434;
        }
    }

    // Draws the visible part of boardCells from the charset bitmap at the current scroll position
    void drawTileMap(Canvas canvas) {
        // scrollX is in unscaled 64-pixel units, so j is the first board column drawn. With
        // scrollX 200 at uiScale 1.5, j is 3 and 200 & 63 is 8, so xAdj is -12 and column 3 starts
        // 12 pixels left of the screen edge. j plus colCount must stay within 1484 so a row's
        // reads do not run into the next row.
        int j = (int) GameState.scrollX / 64;

        // Pixel offset of the first visible column
        int xAdj = (int) ((0 - ((int) GameState.scrollX & 63)) * GameState.uiScale);
        // With touchMode 1 the map is drawn 10 tiles to the right.
        if (GameState.touchMode == 1) {
            // Ten cells to the right, while drawReels shifts its groups by nine cells in the same
            // mode.
            xAdj += (GameState.cellSize * 10);
        }

        // Stage-dependent source columns for strip tiles
        int leftSrcCol, rightSrcCol;
        // Strip tiles take their art from these charset columns; stages up to 2 use one pair and
        // later stages another. The 0x8000 kind reads from leftSrcCol and the 0x4000 kind from
        // rightSrcCol.
        if (GameState.stageIndex <= 2) { leftSrcCol = 222; rightSrcCol = 306; }
        else { leftSrcCol = 348; rightSrcCol = 264; }

        // Set src rect top/bottom once (same for all tiles)
        srcRect.top = 0;
        // Every source tile is one cell high, which is also the full height of the charset bitmap.
        srcRect.bottom = GameState.cellSize;

        int srcOffset = j;
        int destY = 0;
        // Draws rowCount rows of colCount cells; srcOffset points at the first visible cell of the
        // current row.
        for (int row = 0; row < GameState.rowCount; row++) {
            dstRect.top = destY;
            dstRect.bottom = destY + GameState.cellSize;

            int destX = xAdj;
            int innerSrc = srcOffset;
            for (int x = 0; x < GameState.colCount; x++) {
                // boardCells holds shorts, so a cell with bit 15 set widens to a negative int; the
                // masks below still test the same bits.
                int tileId = GameState.boardCells[innerSrc];
                innerSrc++;

                if (tileId != 0) {
                    // Neither flag bit set means a plain tile whose id is its charset column; zero
                    // was excluded above and draws nothing.
                    if ((tileId & 0xC000) == 0) {
                        // Regular tile: tile id is the charset column
                        srcRect.left = (int) ((float) tileId * GameState.tileSizeF + 0.5);
                        srcRect.right = srcRect.left + GameState.cellSize;
                        dstRect.left = destX;
                        dstRect.right = destX + GameState.cellSize;
                    } else if ((tileId & 0x8000) != 0) {
                        // Strip tile: bits 8-13 give the width in tiles
                        int width = (tileId & 0x3F00) >> 8;
                        // A strip draws width consecutive charset tiles in one drawBitmap.
                        // Example: tileId 0x8500 has width 5; at x = 9 with colCount 12 only 3
                        // columns remain, so it is clipped to 3 and covers 3 * cellSize pixels.
                        int remaining = GameState.colCount - x;
                        if (width > remaining) width = remaining;
                        int pixelWidth = GameState.cellSize * width;
                        srcRect.left = (int) ((float) leftSrcCol * GameState.tileSizeF + 0.5);
                        srcRect.right = srcRect.left + pixelWidth;
                        dstRect.left = destX;
                        dstRect.right = destX + pixelWidth;
                        // Skip the columns covered by the strip
                        destX += pixelWidth - GameState.cellSize;
                        // The loop's own x++, innerSrc++ and destX += cellSize finish the skip, so
                        // the strip consumes width cells and width * cellSize pixels in total, and
                        // the board cells under it are not read.
                        x += width - 1;
                        innerSrc += width - 1;
                    } else {
                        // 0x4000 strip tile: same as above from a different source column
                        int width = (tileId & 0x3F00) >> 8;
                        int remaining = GameState.colCount - x;
                        if (width > remaining) width = remaining;
                        int pixelWidth = GameState.cellSize * width;
                        // Same clipping and skipping as the 0x8000 branch; only the source column
                        // differs.
                        srcRect.left = (int) ((float) rightSrcCol * GameState.tileSizeF + 0.5);
                        srcRect.right = srcRect.left + pixelWidth;
                        dstRect.left = destX;
                        dstRect.right = destX + pixelWidth;
                        destX += pixelWidth - GameState.cellSize;
                        x += width - 1;
                        innerSrc += width - 1;
                    }

                    // srcRect.top and bottom were set before the loop and every branch sets the
                    // horizontal sides of both rectangles, so one call serves all three tile
                    // kinds.
                    canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
                }
                destX += GameState.cellSize;
            }
            destY += GameState.cellSize;
            // Rows sit 1484 cells apart whatever colCount is, so only colCount cells of each row
            // are read.
            srcOffset += 1484;  // next board row
        }

    }


    // Decompress RLE
    //
    //   src[0], src[1] = marker bytes; the stream follows.
    //   marker 1: one count byte (0 ends the stream), then a value byte.
    //   marker 2: two count bytes (low, high), then a value byte.
    //   If the count's top bit is set, the run counts down from the value;
    //   otherwise the value is repeated. Any other byte is copied as is.
    //   Returns the number of bytes written.
    int decompressRle(byte[] dest, byte[] src) {
        // dest must hold the whole output, or a run past its end throws
        // ArrayIndexOutOfBoundsException, and src must finish with marker1 followed by a zero
        // count, or reading runs off its end.
        int out = 0;
        int inp = 0;

        // The markers must be 0-127. They are compared as signed bytes against code, which is
        // 0-255, so a marker of 0x80 or above never matches and its bytes are copied as literals.
        byte marker1 = src[inp++];
        // Example with markers 1 and 2: 1, 5, 7 writes five 7s; 1, 0x83, 10 writes 10, 9, 8; 2,
        // 0x2C, 0x01, 9 writes three hundred 9s; any other byte, such as 40, is written once; 1, 0
        // ends the stream.
        byte marker2 = src[inp++];

        while (true) {
            // Each step reads one code byte; the counts and values after a marker are consumed
            // inside its branch and never treated as codes.
            int code = src[inp++] & 0xFF;

            if (code == marker1) {
                int count = src[inp++] & 0xFF;
                // Only marker1 with a zero count ends decoding; marker2 with a zero count writes
                // nothing and decoding goes on.
                if (count == 0) return out;

                if ((count & 0x80) == 0x80) {
                    // Descending run
                    count &= 0x7F;
                    // Descending values wrap through the byte cast: value 1 with count 3 gives 1,
                    // 0, 0xFF. One-byte counts reach at most 127 either way.
                    int value = src[inp++] & 0xFF;
                    for (int n = 0; n < count; n++) {
                        dest[out++] = (byte) (value - n);
                    }
                } else {
                    // Repeat run
                    int value = src[inp++] & 0xFF;
                    for (int n = 0; n < count; n++) {
                        dest[out++] = (byte) value;
                    }
                }
            } else if (code == marker2) {
                int count = src[inp++] & 0xFF;
                // Two-byte count, low byte first: 0x2C then 0x01 is 300. Bit 15 selects a
                // descending run; either kind of run writes at most 32767 bytes.
                count |= (src[inp++] & 0xFF) << 8;

                if ((count & 0x8000) == 0x8000) {
                    count &= 0x7FFF;
                    int value = src[inp++] & 0xFF;
                    for (int n = 0; n < count; n++) {
                        dest[out++] = (byte) (value - n);
                    }
                } else {
                    int value = src[inp++] & 0xFF;
                    for (int n = 0; n < count; n++) {
                        dest[out++] = (byte) value;
                    }
                }
            } else {
                // Literal byte
                dest[out++] = (byte) code;
            }
        }
    }

    /**
     * The credit screen is kept at its decoded size, and drawScreenToSurface stretches it to the
     * screen. It must run before drawScreenToSurface, which reads creditScreen without a null
     * check.
     */
    void loadCreditScreen(Context context) {
        Resources res = context.getResources();
        Bitmap creditRaw = BitmapFactory.decodeResource(res, R.drawable.zcredit_screen);
        creditScreen = creditRaw;
    }

    // Draws the credit screen stretched over the whole surface
    void drawScreenToSurface() {
        // Locks, draws and posts in one call, so it shows a whole frame on its own; when the
        // surface is invalid or lockCanvas returns null nothing is drawn.
        if (GameView.holder.getSurface().isValid()) {
            surfaceCanvas = GameView.holder.lockCanvas(); // Locks screen
            if (surfaceCanvas != null) {
                srcRect.top = 0;
                srcRect.bottom = creditScreen.getHeight();
                srcRect.left = 0;
                srcRect.right = creditScreen.getWidth();
                dstRect.top = 0;
                dstRect.bottom = GameState.screenHeight;
                dstRect.left = 0;
                dstRect.right = GameState.screenWidth;
                surfaceCanvas.drawBitmap(creditScreen, srcRect, dstRect, null);
                GameView.holder.unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    /**
     * A recycled bitmap can't be drawn again, so loadCreditScreen has to run again before the next
     * drawScreenToSurface.
     */
    void recycleCreditScreen() {
        if (creditScreen != null) {
            creditScreen.recycle();
        }
    }

    //
    // Draw GPGS icon at specified tile position
    //
    void drawGpgsIcon(int xPos, int yPos, Canvas canvas) {
        // The icon's top-left goes at tile (xPos, yPos) and it is drawn at its scaled size; the
        // other fixed-size icon draws follow the same pattern and return without drawing when
        // their bitmap is null.
        if (gpgsIcon == null) return;
        srcRect.top = 0;
        srcRect.bottom = gpgsIcon.getHeight();
        srcRect.left = 0;
        srcRect.right = gpgsIcon.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + gpgsIcon.getHeight();
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + gpgsIcon.getWidth();
        canvas.drawBitmap(gpgsIcon, srcRect, dstRect, null);
    }

    void drawAchievementIcon(int xPos, int yPos, Canvas canvas) {
        if (achievementIcon == null) return;
        srcRect.top = 0;
        srcRect.bottom = achievementIcon.getHeight();
        srcRect.left = 0;
        srcRect.right = achievementIcon.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + achievementIcon.getHeight();
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + achievementIcon.getWidth();
        canvas.drawBitmap(achievementIcon, srcRect, dstRect, null);
    }

    void drawLeaderboardIcon(int xPos, int yPos, Canvas canvas) {
        if (leaderboardIcon == null) return;
        srcRect.top = 0;
        srcRect.bottom = leaderboardIcon.getHeight();
        srcRect.left = 0;
        srcRect.right = leaderboardIcon.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + leaderboardIcon.getHeight();
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + leaderboardIcon.getWidth();
        canvas.drawBitmap(leaderboardIcon, srcRect, dstRect, null);
    }

    void drawOptionArrow(int xPos, int yPos, Canvas canvas) {
        if (optionArrow == null) return;
        srcRect.top = 0;
        srcRect.bottom = optionArrow.getHeight();
        srcRect.left = 0;
        srcRect.right = optionArrow.getWidth();
        // Raised by half a cell plus one pixel; with cellSize 96 and yPos 4 the top is 384 - 48 -
        // 1 = 335.
        dstRect.top = yPos * GameState.cellSize - GameState.cellSize / 2 - 1;
        dstRect.bottom = dstRect.top + optionArrow.getHeight();
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + optionArrow.getWidth();
        canvas.drawBitmap(optionArrow, srcRect, dstRect, null);
    }

    void drawFreeCreditButton(int xPos, int yPos, Canvas canvas) {
        if (freeCreditButton == null) return;
        srcRect.top = 0;
        srcRect.bottom = freeCreditButton.getHeight();
        srcRect.left = 0;
        srcRect.right = freeCreditButton.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        // Drawn at four times the loaded size, 1400 x 128 design pixels times uiScale.
        dstRect.bottom = dstRect.top + freeCreditButton.getHeight() * 4;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + freeCreditButton.getWidth() * 4;
        canvas.drawBitmap(freeCreditButton, srcRect, dstRect, null);
    }

    void drawFreeCreditButtonBw(int xPos, int yPos, Canvas canvas) {
        if (freeCreditButtonBw == null) return;
        srcRect.top = 0;
        srcRect.bottom = freeCreditButtonBw.getHeight();
        srcRect.left = 0;
        srcRect.right = freeCreditButtonBw.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + freeCreditButtonBw.getHeight() * 4;
        dstRect.left = xPos * GameState.cellSize;
        // Same placement and fourfold size as drawFreeCreditButton, from the monochrome bitmap.
        dstRect.right = dstRect.left + freeCreditButtonBw.getWidth() * 4;
        canvas.drawBitmap(freeCreditButtonBw, srcRect, dstRect, null);
    }

    void drawFreeCreditWide(int xPos, int yPos, Canvas canvas) {
        if (freeCreditButton == null) return;
        srcRect.top = 0;
        srcRect.bottom = freeCreditButton.getHeight();
        srcRect.left = 0;
        srcRect.right = freeCreditButton.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + freeCreditButton.getHeight() * 4;
        dstRect.left = xPos * GameState.cellSize;
        // Same height as drawFreeCreditButton but 2.8 times the width instead of 4, giving 980
        // design pixels times uiScale.
        dstRect.right = dstRect.left + (float)freeCreditButton.getWidth() * 2.8f;
        canvas.drawBitmap(freeCreditButton, srcRect, dstRect, null);
    }

    // Draws the coin pile centred on the tile position, pulsing between 2x and about 4.3x
    void drawPileOfCoins(int xPos, int yPos, Canvas canvas) {
        if (pileOfCoins == null) return;
        // The phase is (frameCounter + 10) & 63, since + binds tighter than &, so the scale
        // repeats every 64 frames. triangleWave gives -16 at phase 0 and 16 at phase 32, so
        // coinScale runs from 2.0 up to 2 + 32 / 14, about 4.29, and back.
        float coinScale = 2.0f + ((triangleWave(GameState.frameCounter + 10 & 63, -16, 16) + 16) / 14.0f);
        srcRect.top = 0;
        srcRect.bottom = pileOfCoins.getHeight();
        srcRect.left = 0;
        srcRect.right = pileOfCoins.getWidth();
        // Half the scaled size is taken off each axis, so the pile is centred on the tile corner
        // at (xPos, yPos) and grows evenly outwards as it pulses.
        dstRect.top = yPos * GameState.cellSize - ((float) pileOfCoins.getHeight() * coinScale / 2.0f);
        dstRect.bottom = dstRect.top + (pileOfCoins.getHeight() * coinScale);
        dstRect.left = xPos * GameState.cellSize - ((float) pileOfCoins.getWidth() * coinScale / 2.0f);
        dstRect.right = dstRect.left + (pileOfCoins.getWidth() * coinScale);
        canvas.drawBitmap(pileOfCoins, srcRect, dstRect, null);
    }

    int triangleWave(int x, int min, int max) {
        // Rises linearly from min at x = 0 to max at x = max - min and falls back to min at twice
        // that, repeating. With min -16 and max 16: x 0 gives -16, x 16 gives 0, x 32 gives 16, x
        // 48 gives 0. The result stays within min..max when x + (max - min) is not negative, since
        // Java's % keeps the sign of its left operand.
        return min + Math.abs(((x + (max - min)) % (2 * (max - min))) - (max - min));
    }

    void drawPileOfCoinsBw(int xPos, int yPos, Canvas canvas) {
        if (pileOfCoinsBw == null) return;
        srcRect.top = 0;
        srcRect.bottom = pileOfCoinsBw.getHeight();
        srcRect.left = 0;
        srcRect.right = pileOfCoinsBw.getWidth();
        // The 12-pixel raise is not scaled by uiScale; the bitmap is stretched six times, to 384 x
        // 204 design pixels times uiScale.
        dstRect.top = yPos * GameState.cellSize -12;
        dstRect.bottom = dstRect.top + pileOfCoinsBw.getHeight() * 6.0f;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + pileOfCoinsBw.getWidth() * 6.0f;
        canvas.drawBitmap(pileOfCoinsBw, srcRect, dstRect, null);
    }

    // Draws the video icon centred on the position, pulsing in some frames
    void drawVideoIcon(int xPos, float yPos, float scale, Canvas canvas, boolean videoDim) {
        if (videoIcon == null) return;
        float beatScale;
        // The phase frameCounter & 15 feeds a 0..7 triangle, so highBeatScale runs from 1.0 at
        // phase 0 to 1 + 7/23, about 1.30, at phase 7 and back; phase 15 gives 1 + 1/23.
        float highBeatScale = 1.0f + ((triangleWave(GameState.frameCounter & 15,0,7)) * 0.04347826f);  // 0.04347826 = 1/23
        if (!videoDim) {
            beatScale = highBeatScale;
            // Not dimmed: the pulse applies only while bits 5 and 6 of frameCounter are set,
            // values 96 to 127 of every 128, and within that the half with bit 4 set uses
            // beatScale 1, so the icon beats over 96..111 and holds still otherwise.
            if ((GameState.frameCounter & 16) == 16) {
                beatScale = 1;
            }
            if ((GameState.frameCounter & 96) == 96) {
                scale = scale * beatScale;
            }
        } else {
            // Dimmed: the icon pulses while bits 4 and 5 are both set, frames 48 to 63 of every
            // 64, using the full highBeatScale.
            if ((GameState.frameCounter & 48) == 48) {
                scale = scale * highBeatScale;
            }
        }
        srcRect.top = 0;
        srcRect.bottom = videoIcon.getHeight();
        srcRect.left = 0;
        srcRect.right = videoIcon.getWidth();
        // Centred on (xPos, yPos) in cells; yPos is a float, so the icon can sit between rows.
        dstRect.top = yPos * GameState.cellSize - ((float) videoIcon.getHeight() * scale / 2.0f) ;
        dstRect.bottom = dstRect.top + (videoIcon.getHeight() * scale);
        dstRect.left = xPos * GameState.cellSize - ((float) videoIcon.getWidth() * scale / 2.0f);
        dstRect.right = dstRect.left + (videoIcon.getWidth() * scale);
        canvas.drawBitmap(videoIcon, srcRect, dstRect, null);
    }

    void drawPrivacyPolicy(int xPos, int yPos, Canvas canvas) {
        if (privacyPolicy == null) return;
        srcRect.top = 0;
        srcRect.bottom = privacyPolicy.getHeight();
        srcRect.left = 0;
        srcRect.right = privacyPolicy.getWidth();
        // yPos is not used; the image sits on the bottom edge of the screen at four times its
        // loaded size.
        dstRect.top = GameState.screenHeight - (privacyPolicy.getHeight() * 4);
        dstRect.bottom = dstRect.top + privacyPolicy.getHeight() * 4;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + (privacyPolicy.getWidth() * 4);
        canvas.drawBitmap(privacyPolicy, srcRect, dstRect, null);
    }

    void drawPlayButton(int xPos, int yPos, float playicon_size, Canvas canvas) {
        if (playButton == null) return;
        // The bitmap was kept at its decoded size, so uiScale is applied here; playicon_size 2 at
        // uiScale 1.5 stretches it threefold.
        playicon_size = playicon_size * GameState.uiScale;
        srcRect.top = 0;
        srcRect.bottom = playButton.getHeight();
        srcRect.left = 0;
        srcRect.right = playButton.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        dstRect.bottom = dstRect.top + (playButton.getHeight() * playicon_size);
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + (playButton.getWidth() * playicon_size);
        canvas.drawBitmap(playButton, srcRect, dstRect, null);
    }

    // Draw exit screen placeholder
    void drawExitPlaceholder(int xPos, int yPos, Canvas canvas) {
        if (exitPlaceholder == null) return;
        srcRect.top = 0;
        srcRect.bottom = exitPlaceholder.getHeight();
        srcRect.left = 0;
        srcRect.right = exitPlaceholder.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        // Drawn at its stored size, since loadExitScreen already scaled it to the screen height.
        dstRect.bottom = dstRect.top + (float)exitPlaceholder.getHeight() * 1.0f;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + (float)exitPlaceholder.getWidth() * 1.0f;
        canvas.drawBitmap(exitPlaceholder, srcRect, dstRect, null);
    }

    // Draw X button for exit screen
    void drawExitX(int xPos, int yPos, Canvas canvas) {
        if (exitX == null) return;
        srcRect.top = 0;
        srcRect.bottom = exitX.getHeight();
        srcRect.left = 0;
        srcRect.right = exitX.getWidth();
        dstRect.top = yPos * GameState.cellSize;
        // One and a half times the loaded size, 243 x 246 design pixels times uiScale.
        dstRect.bottom = dstRect.top + (float)exitX.getHeight() * 1.5f;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + (float)exitX.getWidth() * 1.5f;
        canvas.drawBitmap(exitX, srcRect, dstRect, null);
    }

    // Reset animation timer so first frame draws instantly
    void resetAnimTimer() {
        // Index 8 is the first entry after the eight repeated ones, so playback begins on a
        // changing frame; moving lastAnimTime into the past makes the next drawAnimBackground load
        // it at once.
        animIndex = 8;
        lastAnimTime = System.currentTimeMillis() - 100;
    }

    // Draw animated background, loading the next frame every frameInterval ms
    void drawAnimBackground(int xPos, int yPos, Canvas canvas, Context context) {
        // Advance animation frame when interval has passed
        if (System.currentTimeMillis() > lastAnimTime) {
            // The next frame loads once the clock passes this time, so frames change at most every
            // 180 ms, and more slowly if draws come less often.
            lastAnimTime = System.currentTimeMillis() + frameInterval;
            Bitmap frameRaw = null;
            try {
                // An OutOfMemoryError while decoding leaves frameRaw null; the old animBitmap
                // stays on screen and animIndex still moves past the failed entry.
                frameRaw = BitmapFactory.decodeResource(context.getResources(), animFrames[animIndex]);
            } catch (OutOfMemoryError e) { }
            if (frameRaw != null) {
                // The old frame is recycled before the new one is scaled; if scaling then fails,
                // animBitmap becomes null and nothing is drawn until a later frame loads.
                if (animBitmap != null) animBitmap.recycle();
                try {
                    animBitmap = Bitmap.createScaledBitmap(frameRaw, (int)(900 * GameState.uiScale), (int)(506 * GameState.uiScale), false);
                } catch (OutOfMemoryError e) {
                    animBitmap = null;  // skip this frame, too large
                }
                frameRaw.recycle();
            }
            animIndex++;
            if (animIndex == animFrames.length) {
                // Wrapping to 0 lands on the eight repeated entries, which produce the hold on one
                // picture.
                animIndex = 0;
            }
        }

        if (animBitmap == null) return;
        srcRect.top = 0;
        srcRect.bottom = animBitmap.getHeight();
        srcRect.left = 0;
        srcRect.right = animBitmap.getWidth();
        dstRect.top = yPos * GameState.cellSize ;
        dstRect.bottom = dstRect.top + (float)animBitmap.getHeight() * 1.0f ;
        dstRect.left = xPos * GameState.cellSize;
        dstRect.right = dstRect.left + (float)animBitmap.getWidth() * 1.0f;
        canvas.drawBitmap(animBitmap, srcRect, dstRect, null);
    }

    // Draw the exit screen icons
    void drawExitIcons(int xPos, int yPos, Canvas canvas) {
        if (exitIcons == null) return;
        srcRect.top = 0;
        srcRect.bottom = exitIcons.getHeight();
        srcRect.left = 0;
        srcRect.right = exitIcons.getWidth();
        // Offset half a cell on both axes from the tile corner; the float and integer halves
        // differ only when cellSize is odd.
        dstRect.top = yPos * GameState.cellSize + (GameState.cellSize * 0.5f);
        dstRect.bottom = dstRect.top + exitIcons.getHeight();
        dstRect.left = xPos * GameState.cellSize + (GameState.cellSize / 2);  // whole icon
        dstRect.right = dstRect.left + exitIcons.getWidth();
        canvas.drawBitmap(exitIcons, srcRect, dstRect, null);
    }

    // Draw the exit screen icons without their top third
    void drawExitIconsBottom(int xPos, int yPos, Canvas canvas) {
        if (exitIcons == null) return;
        // Integer third of the height: at uiScale 1.5 the bitmap is 768 high, so source rows 256
        // to 767 are drawn starting 256 pixels below where drawExitIcons puts its top. The area
        // where the top third would go is not drawn over.
        int iconHeight = exitIcons.getHeight() / 3;
        // Skip the top third of the bitmap
        srcRect.top = iconHeight;  // start at end of first icon
        srcRect.bottom = exitIcons.getHeight();
        srcRect.left = 0;
        srcRect.right = exitIcons.getWidth();
        dstRect.top = yPos * GameState.cellSize + (GameState.cellSize * 0.5f) + iconHeight;
        dstRect.bottom = dstRect.top + exitIcons.getHeight() - iconHeight;
        dstRect.left = xPos * GameState.cellSize + (GameState.cellSize / 2);
        dstRect.right = dstRect.left + exitIcons.getWidth();
        canvas.drawBitmap(exitIcons, srcRect, dstRect, null);
    }

    /**
     * Maps a zero-terminated char array to tile ids and stores them left to right from (xPos,
     * yPos), at most 50 cells. fontType picks the digit and letter bases, and 2 or any unlisted
     * value takes the default case. Example, fontType 1: 'b' becomes 0x4C + 1 = 0x4D and '7'
     * becomes 0x42 + 7 = 0x49.
     */
    void writeCharsToLayer(char tiles[], int xPos, int yPos, int fontType) {
        // Determine char offsets based on fontType (remap ASCII char values to tile indices)
        int digitBase = 0x1a;  // tile index for '0'
        int letterBase;  // tile index for 'a'
        switch (fontType) {
            case 0:
                letterBase = 0x24;
                break;
            case 1:
                digitBase = 0x42;
                letterBase = 0x4C;
                break;
            case 3:
                digitBase = 0x92;
                letterBase = 0x9C;
                break;
            default:
                digitBase = 0x6A;
                letterBase = 0x74;
                break;  // default
        }
        // boardCells destination: 1484-wide rows, start at (xPos, yPos)
        int destIdx = yPos * 1484 + xPos;
        // The array needs a 0 within its length unless it holds 50 or more chars, or reading
        // tiles[i] throws. Writes are not clipped to the row, so text started near column 1484
        // continues into the next row.
        for (int i = 0; i < 50; i++) {
            int c = tiles[i];
            if (c == 0) break;  // null terminator
            if (c >= 0x30 && c <= 0x39) {
                // Digit 0-9: direct offset
                c = c - 0x30 + digitBase;
            } else if (c >= 0x61 && c <= 0x7A) {
                // Lowercase a-z: direct offset
                c = c - 0x61 + letterBase;
            } else if (c == 0x20) {
                c = 0;  // space
            } else if (c == 0x2E) {
                c = letterBase + 0x1A;  // '.'
            } else if (c == 0x2D) {
                c = letterBase + 0x1B;  // '-'
            } else if (c == 0x3F) {
                c = letterBase + 0x1C;  // '?'
            } else if (c == 0x3A) {
                c = letterBase + 0x1D;  // ':'
            } else if (c == 0x3B) {
                c = letterBase + 0x1D;  // ';'
            } else if (c == 0x21 && fontType == 3) {
                // '!' only recognised for fonts 3 and 0
                c = 0x14;
            } else if (c == 0x21 && fontType == 0) {
                c = 0x15;
            } else if (c == 0x25 && fontType == 3) {
                c = 0x16;  // '%' font 3 only
            }
            // Characters no branch matches, such as uppercase letters, are stored as their own
            // code, which is then read as a tile id.
            GameState.boardCells[destIdx++] = (short) c;
        }
    }

    // writeTextToLayer - converts chars to font tile IDs and writes up to charCount of them to boardCells
    // Latin-1 letters are drawn with the tile of their base letter
    void writeTextToLayer(char text[], int xPos, int yPos, int fontType, int charCount) {
        // Determine char offsets based on fontType (remap ASCII char values to tile indices)
        int digitBase = 0x1a;  // tile index for '0'
        int letterBase;  // tile index for 'a'
        switch (fontType) {
            case 0:
                letterBase = 0x24;
                break;
            case 1:
                digitBase = 0x42;
                letterBase = 0x4C;
                break;
            case 3:
                digitBase = 0x92;
                letterBase = 0x9C;
                break;
            default:
                digitBase = 0x6A;
                letterBase = 0x74;
                break;  // default
        }
        // boardCells destination: 1484-wide rows, start at (xPos, yPos)
        int destIdx = yPos * 1484 + xPos;
        // Stops at charCount or the first 0, whichever comes first; text must be at least
        // charCount long or hold a 0 before its end.
        for (int i = 0; i < charCount; i++) {
            if (text[i] == 0) break;  // null terminator
            // Only the low byte is kept, so a char above U+00FF is treated as the Latin-1 code
            // with the same low byte; U+0163 is handled as 0x63, the letter c.
            int c = text[i] & 0xFF;
            if (c >= 0x30 && c <= 0x39) {
                // Digit 0-9: direct offset
                c = c - 0x30 + digitBase;
            } else if (c >= 0x61 && c <= 0x7A) {
                // Lowercase a-z: direct offset
                c = c - 0x61 + letterBase;
            } else if (c == 0x20) {
                c = 0;  // space
            } else if (c == 0x2E) {
                c = letterBase + 0x1A;  // '.'
            } else if (c == 0x2D) {
                c = letterBase + 0x1B;  // '-'
            } else if (c == 0x3F) {
                c = letterBase + 0x1C;  // '?'
            } else if (c == 0x3A) {
                c = letterBase + 0x1D;  // ':'
            } else if (c == 0x3B) {
                c = letterBase + 0x1D;  // ';'
            } else if (c >= 0x80) {
                // Latin-1 letters are folded onto a base letter's tile: é, 0xE9, gives letterBase
                // + 4, the e tile, and Ñ, 0xD1, gives letterBase + 13, the n tile. Upper and lower
                // case share tiles, while 0x80 to 0xBF, 0xD7 and 0xF7 reach the final else and
                // become blank.
                if (c >= 0xC0 && c <= 0xC6) {        // À-Æ
                    c = letterBase + 0;
                } else if (c == 0xC7) {               // Ç
                    c = letterBase + 2;
                } else if (c >= 0xC8 && c <= 0xCB) { // È-Ë
                    c = letterBase + 4;
                } else if (c >= 0xCC && c <= 0xCF) { // Ì-Ï
                    c = letterBase + 8;
                } else if (c == 0xD0) {               // Ð
                    c = letterBase + 4;
                } else if (c == 0xD1) {               // Ñ
                    c = letterBase + 0x0D;
                } else if (c >= 0xD2 && c <= 0xD6) { // Ò-Ö
                    c = letterBase + 0x0E;
                } else if (c == 0xD8) {               // Ø
                    c = letterBase + 0x0E;
                } else if (c >= 0xD9 && c <= 0xDC) { // Ù-Ü
                    c = letterBase + 0x14;
                } else if (c == 0xDD) {               // Ý
                    c = letterBase + 0x18;
                } else if (c == 0xDE) {               // Þ
                    c = letterBase + 0x13;
                } else if (c == 0xDF) {               // ß
                    c = letterBase + 1;
                } else if (c >= 0xE0 && c <= 0xE6) { // à-æ
                    c = letterBase + 0;
                } else if (c == 0xE7) {               // ç
                    c = letterBase + 2;
                } else if (c >= 0xE8 && c <= 0xEB) { // è-ë
                    c = letterBase + 4;
                } else if (c >= 0xEC && c <= 0xEF) { // ì-ï
                    c = letterBase + 8;
                } else if (c == 0xF0) {               // ð
                    c = letterBase + 4;
                } else if (c == 0xF1) {               // ñ
                    c = letterBase + 0x0D;
                } else if (c >= 0xF2 && c <= 0xF6) { // ò-ö
                    c = letterBase + 0x0E;
                } else if (c == 0xF8) {               // ø
                    c = letterBase + 0x0E;
                } else if (c >= 0xF9 && c <= 0xFC) { // ù-ü
                    c = letterBase + 0x14;
                } else if (c == 0xFD) {               // ý
                    c = letterBase + 0x18;
                } else if (c == 0xFE) {               // þ
                    c = letterBase + 0x13;
                } else if (c == 0xFF) {               // ÿ
                    c = letterBase + 0x18;
                } else {
                    c = 0;  // unrecognized char
                }
            }
            // Uppercase ASCII, '!' and '%' have no branch in this method and are stored as their
            // raw codes.
            GameState.boardCells[destIdx++] = (short) c;
        }
    }

    /**
     * One-cell form of writeCharsToLayer without the '!' and '%' cases; codes no branch matches
     * are stored unchanged, so ch must be one of the mapped characters to get a font tile.
     */
    void writeCharToLayer(int ch, int xPos, int yPos, int fontType) {
        // Determine char offsets based on fontType (same as writeCharsToLayer)
        int digitBase = 0x1a;  // tile index for '0'
        int letterBase;
        switch (fontType) {
            case 0:
                letterBase = 0x24;
                break;
            case 1:
                digitBase = 0x42;
                letterBase = 0x4C;
                break;
            case 3:
                digitBase = 0x92;
                letterBase = 0x9C;
                break;
            default:
                digitBase = 0x6A;
                letterBase = 0x74;
                break;
        }
        // boardCells destination: 1484-wide rows, single char
        int destIdx = yPos * 1484 + xPos;
        int c = ch;
        if (ch >= 0x30 && ch <= 0x39) {
            c = ch - 0x30 + digitBase;
        } else if (ch >= 0x61 && ch <= 0x7A) {
            c = ch - 0x61 + letterBase;
        } else if (ch == 0x20) {
            c = 0;  // space
        } else if (ch == 0x2E) {
            c = letterBase + 0x1A;
        } else if (ch == 0x2D) {
            c = letterBase + 0x1B;
        } else if (ch == 0x3F) {
            c = letterBase + 0x1C;
        } else if (ch == 0x3A) {
            c = letterBase + 0x1D;  // ':'
        } else if (ch == 0x3B) {
            c = letterBase + 0x1D;  // ';'
        }
        GameState.boardCells[destIdx] = (short) c;
    }

    // writeNumberToLayer - draw number using the digit tiles of the font (0x1a, 0x42, 0x6a, 0x92)
    // Draws digits right-to-left starting at (xPos, yPos) in boardCells
    void writeNumberToLayer(int value, int xPos, int yPos, int fontType) {
        // These bases match the digit bases in the char writers, with 2 and unlisted font types
        // falling through to 0x6a.
        int base = 0x6a;  // default tile index for '0'
        switch (fontType) {
            case 0:
                base = 0x1a;
                break;
            case 1:
                base = 0x42;
                break;
            case 3:
                base = 0x92;
                break;
        }
        // boardCells destination: 1484-wide rows, right-to-left from (xPos, yPos)
        int destIdx = yPos * 1484 + xPos;
        // Handle value of 0
        if (value == 0) GameState.boardCells[destIdx] = (short) base;  // '0' tile
        // Draw digits right-to-left
        while (value > 0) {
            // xPos holds the units digit and higher digits go leftwards. Example: 305 at column 20
            // writes 5 at 20, 0 at 19 and 3 at 18. A negative value writes nothing, and a shorter
            // number leaves older digits further left in place.
            int digit = (value % 10) + base;
            GameState.boardCells[destIdx] = (short) digit;
            destIdx--;            // move left 1
            value /= 10;
        }
    }

    // writeTileBlock - write four tile IDs as a 2x2 block into boardCells
    // Offsets 0, 1, 1484, 1485
    void writeTileBlock(int xPos, int yPos, int tl, int tr, int bl, int br) {
        // (xPos, yPos) is the top-left cell; the bottom row is one 1484-cell stride further on.
        int i = (xPos + (yPos * 1484));
        GameState.boardCells[i] = (short) tl;
        GameState.boardCells[i + 1] = (short) tr;
        GameState.boardCells[i + 1484] = (short) bl;
        GameState.boardCells[i + 1484 + 1] = (short) br;
    }

    // drawReels - draws groups of three charset tiles (217-220) at the positions in reelOffsets;
    // a group is skipped when all bits of its 3-bit field in a random value are set
    void drawReels(Canvas canvas) {
        // One random int decides all eight main groups, one 3-bit field each at bits 0, 4, 8, 12,
        // 16, 20, 24 and 28. A group is skipped when its field is 7, a one-in-eight chance each,
        // and consecutive pairs of groups use tiles 217, 218, 219 and 220.
        int randomBits = GameState.random.nextInt();
        int xOffset = 0;

        if (GameState.touchMode == 1) {
            // Nine cells in this mode, while drawTileMap shifts the map by ten.
            xOffset = GameState.cellSize * 9;
        }

        int position = 0;
        srcRect.top = 0;
        // The source square is digitWidth1 on each side starting at tile 217, so when digitWidth1
        // is below cellSize only the tile's top-left part is drawn.
        srcRect.bottom = digitWidth1;
        srcRect.left = (int) (GameState.tileSizeF * 217.0F + 0.5);
        srcRect.right = srcRect.left + digitWidth1;
        // Example: with randomBits 0x00000071, bits 0-2 are 001 so group one draws, and bits 4-6
        // are 111 so group two is skipped, which also drops group nine below.
        int mode = randomBits & 0x07;
        if (mode != 0x07) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth1;
                dstRect.bottom = dstRect.top + digitWidth1;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            // A skipped group still advances position by six, three x and three y entries, so each
            // later group reads its own pairs.
            position += 6;
        }

        // Kept in its own variable, like group6Mode, because the extra groups below repeat these
        // two decisions.
        int group2Mode = randomBits & 0x70;
        if (group2Mode != 0x70) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth1;
                dstRect.bottom = dstRect.top + digitWidth1;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        srcRect.top = 0;
        srcRect.bottom = digitWidth2;
        srcRect.left = (int) (GameState.tileSizeF * 218.0F + 0.5);
        srcRect.right = srcRect.left + digitWidth2;
        mode = randomBits & 0x0700;
        if (mode != 0x0700) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth2;
                dstRect.bottom = dstRect.top + digitWidth2;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        mode = randomBits & 0x7000;
        if (mode != 0x7000) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth2;
                dstRect.bottom = dstRect.top + digitWidth2;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        srcRect.top = 0;
        srcRect.bottom = digitWidth3;
        srcRect.left = (int) (GameState.tileSizeF * 219.0F + 0.5);
        srcRect.right = srcRect.left + digitWidth3;
        mode = randomBits & 0x00070000;
        if (mode != 0x00070000) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth3;
                dstRect.bottom = dstRect.top + digitWidth3;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        int group6Mode = randomBits & 0x00700000;
        if (group6Mode != 0x00700000) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth3;
                dstRect.bottom = dstRect.top + digitWidth3;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        srcRect.top = 0;
        srcRect.bottom = digitWidth4;
        srcRect.left = (int) (GameState.tileSizeF * 220.0F + 0.5);
        srcRect.right = srcRect.left + digitWidth4;
        mode = randomBits & 0x07000000;
        if (mode != 0x07000000) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth4;
                dstRect.bottom = dstRect.top + digitWidth4;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        mode = randomBits & 0x70000000;
        if (mode != 0x70000000) {
            for (int i = 0; i < 3; ++i) {
                dstRect.left = reelOffsets[position++] + xOffset;
                dstRect.top = reelOffsets[position++];
                dstRect.right = dstRect.left + digitWidth4;
                dstRect.bottom = dstRect.top + digitWidth4;
                canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
            }
        } else {
            position += 6;
        }

        // Two more groups unless the hint is showing
        if (!GameState.hintShown || GameState.halfRound) {
            // Group nine draws tile 220 only when group two was drawn, and group ten draws tile
            // 219 only when group six was; after eight groups position is 48, so these use entries
            // 48-53 and 54-59, the end of reelOffsets.
            if (group2Mode != 0x70) {
                srcRect.top = 0;
                srcRect.bottom = digitWidth4;
                srcRect.left = (int) (GameState.tileSizeF * 220.0F + 0.5);
                srcRect.right = srcRect.left + digitWidth4;
                // Reads through a copy so that position can be moved on by six unconditionally
                // below, whether or not this group drew.
                int extraPosition = position;
                for (int i = 0; i < 3; ++i) {
                    dstRect.left = reelOffsets[extraPosition++] + xOffset;
                    dstRect.top = reelOffsets[extraPosition++] ;
                    dstRect.right = dstRect.left + digitWidth4;
                    dstRect.bottom = dstRect.top + digitWidth4;
                    canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
                }
            }
            position += 6;
            if (group6Mode != 0x00700000) {
                srcRect.top = 0;
                srcRect.bottom = digitWidth3;
                srcRect.left = (int) (GameState.tileSizeF * 219.0F + 0.5);
                srcRect.right = srcRect.left + digitWidth3;
                for (int i = 0; i < 3; ++i) {
                    dstRect.left = reelOffsets[position++] + xOffset;
                    dstRect.top = reelOffsets[position++];
                    dstRect.right = dstRect.left + digitWidth3;
                    dstRect.bottom = dstRect.top + digitWidth3;
                    canvas.drawBitmap(charsetBitmap, srcRect, dstRect, null);
                }
            }
        }
    }

    // animateCorner - animate two 2x2 tile blocks on stage 5 when not locked
    // Frame counter 0-23, 2 ticks per frame, 4 tiles per frame
    void animateCorner() {
        // Runs only on stage 5 while finishPending is false; otherwise neither the counter nor the
        // board changes.
        if (GameState.stageIndex != 5) return;
        if (GameState.finishPending) return;
        // Advance frame counter 0-23
        tileAnimFrame++;
        // frame = tileAnimFrame / 2 holds each of the twelve frames for two calls. Example:
        // tileAnimFrame 13 gives frame 6 and offset 24, the cells 205, 206, 207 and 208.
        if (tileAnimFrame >= 24) {
            tileAnimFrame = 0;
        }
        int frame = tileAnimFrame / 2;
        int offset = frame * 4;
        // Both blocks sit at columns 1412 and 1468: rows 16-17 when difficultyMode and levelIndex
        // are both 0, rows 18-19 otherwise. Row 16 starts at 16 * 1484 = 23744, so 25156 is column
        // 1412.
        if (GameState.difficultyMode == 0 && GameState.levelIndex == 0) {
            GameState.boardCells[25156] = cornerAnimCells[offset];
            GameState.boardCells[25157] = cornerAnimCells[offset + 1];
            GameState.boardCells[26640] = cornerAnimCells[offset + 2];
            GameState.boardCells[26641] = cornerAnimCells[offset + 3];
            GameState.boardCells[25212] = cornerAnimCells[offset];
            GameState.boardCells[25213] = cornerAnimCells[offset + 1];
            GameState.boardCells[26696] = cornerAnimCells[offset + 2];
            GameState.boardCells[26697] = cornerAnimCells[offset + 3];
        } else {
            GameState.boardCells[28124] = cornerAnimCells[offset];
            GameState.boardCells[28125] = cornerAnimCells[offset + 1];
            GameState.boardCells[29608] = cornerAnimCells[offset + 2];
            GameState.boardCells[29609] = cornerAnimCells[offset + 3];
            GameState.boardCells[28180] = cornerAnimCells[offset];
            GameState.boardCells[28181] = cornerAnimCells[offset + 1];
            GameState.boardCells[29664] = cornerAnimCells[offset + 2];
            GameState.boardCells[29665] = cornerAnimCells[offset + 3];
        }
    }

    // animateCell - animate the 2x2 tile block at (xPos, yPos)
    // Frame counter 0-23, 4 tiles per frame
    void animateCell(int xPos, int yPos) {
        // Advance frame counter 0-23
        tileAnimFrame++;
        // Shares tileAnimFrame with animateCorner but has no stage check and takes the position
        // from the caller; yPos + 1 must be a board row, so yPos is at most 23.
        if (tileAnimFrame >= 24) {
            tileAnimFrame = 0;
        }
        int frame = tileAnimFrame / 2;
        int offset = frame * 4;
        int dst = xPos + (yPos * 1484);
        GameState.boardCells[dst] = cornerAnimCells[offset];
        GameState.boardCells[dst + 1] = cornerAnimCells[offset + 1];
        // Second row of the block
        dst = xPos + ((1 + yPos) * 1484);
        GameState.boardCells[dst] = cornerAnimCells[offset + 2];
        GameState.boardCells[dst + 1] = cornerAnimCells[offset + 3];
    }

    // patchTiles - when difficultyMode and tier are 0, lowers two objectData entries
    // and copies a 2x2 tile block to two board positions
    void patchTiles() {
        // Only for difficultyMode 0 and levelIndex 0. The block at columns 1412-1413 of rows 20-21
        // is copied to rows 18-19 at columns 1412 and 1468, masked to the low eight bits, which
        // drops the strip flag and width bits; rows 18-19 are the ones animateCorner animates in
        // its other branch.
        if (GameState.difficultyMode == 0) {
            if (GameState.levelIndex == 0) {
                // Indices 1413 and 1469 are the second bytes of the entries for columns 1412 and
                // 1468; markTierBlock stores y * 8 there, so subtracting 16 is two rows on that
                // scale, and each call subtracts again.
                GameState.objectData[1413] -= 16;
                GameState.objectData[1469] -= 16;
                GameState.boardCells[28124] = (short) (GameState.boardCells[31092] & 255);
                GameState.boardCells[28125] = (short) (GameState.boardCells[31093] & 255);
                GameState.boardCells[29608] = (short) (GameState.boardCells[32576] & 255);
                GameState.boardCells[29609] = (short) (GameState.boardCells[32577] & 255);
                // Copy same tiles to positions 28180-28181 and 29664-29665
                GameState.boardCells[28180] = (short) (GameState.boardCells[31092] & 255);
                GameState.boardCells[28181] = (short) (GameState.boardCells[31093] & 255);
                GameState.boardCells[29664] = (short) (GameState.boardCells[32576] & 255);
                GameState.boardCells[29665] = (short) (GameState.boardCells[32577] & 255);
            }
        }
    }

    // loadLayoutRows - copies layoutB (25 rows of 224 cells) into boardCells from column 1148
    // and layoutRowBytes into terrainData from index 2296
    void loadLayoutRows() {
        int i = 0;
        int j = 1148;
        // 224 columns per row, so the 25 rows read 5600 entries, the whole of layoutB.
        int rowLength = 50 + 174;
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < rowLength; col++) {
                GameState.boardCells[j] = GameState.layoutB[i];
                j++;
                i++;
            }
            // After 224 writes j is 1148 + 224 = 1372 in row 0; adding 1260 gives 2632, column
            // 1148 of row 1.
            j += 1260;  // skip to next 1484-cell row
        }
        // 2296 is 1148 * 2, since terrainData holds two bytes per column; 448 bytes are written,
        // ending at index 2743.
        int dst = 2296;  // terrainData target index
        int src = 0;     // layoutRowBytes index
        for (int col = 0; col < rowLength; ++col) {
            GameState.terrainData[dst++] = layoutRowBytes[src++];
            GameState.terrainData[dst++] = layoutRowBytes[src++];
        }
    }

    // markUnlockBlocks - marks more blocks the higher the tier
    void markUnlockBlocks() {
        // The thresholds add 4, 8 and 16 blocks, the same amounts getTierBonus adds, so the bonus
        // equals the number of blocks marked. Each x here is relative to column 1148.
        if(GameState.levelIndex >= 2) {
            markTierBlock(50, 13);
            markTierBlock(88, 20);
            markTierBlock(124, 20);
            markTierBlock(208, 20);
        }
        if(GameState.levelIndex >= 4) {
            markTierBlock(52, 13);
            markTierBlock(70, 13);
            markTierBlock(90, 20);
            markTierBlock(136, 20);
            markTierBlock(138, 20);
            markTierBlock(140, 20);
            markTierBlock(204, 20);
            markTierBlock(206, 20);
        }
        if(GameState.levelIndex >= 6) {
            markTierBlock(14, 5);
            markTierBlock(16, 5);
            markTierBlock(18, 5);
            markTierBlock(66, 13);
            markTierBlock(68, 13);
            markTierBlock(78, 20);
            markTierBlock(122, 20);
            markTierBlock(132, 20);
            markTierBlock(134, 20);
            markTierBlock(186, 20);
            markTierBlock(188, 20);
            markTierBlock(190, 20);
            markTierBlock(192, 20);
            markTierBlock(210, 20);
            markTierBlock(212, 20);
            markTierBlock(214, 20);
        }
    }

    int getTierBonus() {
        // Example: levelIndex 5 passes the first two tests, giving 4 + 8 = 12; levelIndex 6 or
        // more gives 28.
        int result = 0;
        if (GameState.levelIndex >= 2) result += 4;
        if(GameState.levelIndex >= 4) result += 8;
        if (GameState.levelIndex >= 6) result += 16;
        return result;
    }

    // Copies the 2x2 block at cells 13400/14884 to (xTile + 1148, yTile) and sets its flags
    private void markTierBlock(int xTile, int yTile) {
        // Example, markTierBlock(50, 13): idx = 13 * 1484 + 1198 = 20490. The source block is
        // columns 44-45 of rows 9 and 10, since 13400 = 9 * 1484 + 44.
        int idx = yTile * 1484 + xTile + 1148;
        GameState.boardCells[idx] = GameState.boardCells[13400];
        GameState.boardCells[idx + 1] = GameState.boardCells[13401];
        // The same as idx + 1484, one row down.
        idx = idx + 1 + 1 + 1482;
        GameState.boardCells[idx] = GameState.boardCells[14884];
        GameState.boardCells[idx + 1] = GameState.boardCells[14885];
        // Rounds column 1198 down to even, giving the entry for columns 1198-1199, so blocks at an
        // odd column and the even column before it share one entry.
        int i = ((xTile + 1148) / 2) * 2;
        GameState.objectData[i] = 2;
        // yTile * 8 is cast to byte: row 20 gives 160, stored as -96, and reading it back needs &
        // 0xFF to recover 160.
        GameState.objectData[i + 1] = (byte) (yTile * 8);
    }

    // markCoinBlocks - marks more blocks the higher the tier
    void markCoinBlocks() {
        // Coin blocks take absolute columns, not offset by 1148 as tier blocks are; levelIndex 1,
        // 2 and 3 add three, two and three blocks.
        if (GameState.levelIndex >= 1) {
            markCoinBlock(38, 7);
            markCoinBlock(34, 11);
            markCoinBlock(184, 8);
        }
        if (GameState.levelIndex >= 2) {
            markCoinBlock(30, 15);
            markCoinBlock(186, 9);
        }
        if (GameState.levelIndex >= 3) {
            markCoinBlock(28, 17);
            markCoinBlock(216, 6);
            markCoinBlock(354, 10);
        }
    }

    // Copies the 2x3 block at cells 13400/14884/16368 to (x, y) and sets its flags
    private void markCoinBlock(int x, int y) {
        // Example, markCoinBlock(38, 7): i = 7 * 1484 + 38 = 10426, and objectData[38] and [39]
        // become 2 and 56. The three source rows are 9, 10 and 11 at columns 44-45.
        int i = y * 1484 + x;
        GameState.boardCells[i] = GameState.boardCells[13400];
        GameState.boardCells[i + 1] = GameState.boardCells[13401];
        i = i + 1 + 1 + 1482;
        GameState.boardCells[i] = GameState.boardCells[14884];
        GameState.boardCells[i + 1] = GameState.boardCells[14885];
        i = i + 1 + 1 + 1482;
        GameState.boardCells[i] = GameState.boardCells[16368];
        GameState.boardCells[i + 1] = GameState.boardCells[16369];
        // Integer division then doubling rounds x down to even, as markTierBlock does.
        int idx = x / 2;
        int byteIdx = idx * 2;
        GameState.objectData[byteIdx] = 2;
        GameState.objectData[byteIdx + 1] = (byte)(y * 8);  // y * 8
    }

    void writeLabels() {
        // Writes the three label arrays on rows 4, 5 and 6 twice, at columns 1394 and 1450, in
        // font 0. The copies are 56 columns apart, the same gap as the two animated blocks at
        // columns 1412 and 1468.
        writeCharsToLayer(tagChars1, 25 + 1369, 4, 0);
        writeCharsToLayer(tagChars2, 25 + 1369, 5, 0);
        writeCharsToLayer(tagChars3, 25 + 1369, 6, 0);
        writeCharsToLayer(tagChars1, 25 + 1425, 4, 0);
        writeCharsToLayer(tagChars2, 25 + 1425, 5, 0);
        writeCharsToLayer(tagChars3, 25 + 1425, 6, 0);
    }

    static void saveCounters(Context context, int values[]) {
        // Each value is stored under "GD7" followed by its index, in a private preferences file of
        // the same name; apply updates memory at once and writes to disk in the background. A
        // shorter array than last time leaves the higher keys in place.
        SharedPreferences zZReg = context.getSharedPreferences("GD7", 0);
        SharedPreferences.Editor ZPREF = zZReg.edit();
        for (int i = 0; i < values.length; i++) {
            ZPREF.putInt("GD7" + i, values[i]);
        }
        ZPREF.apply();
    }

    static void loadCounters(Context context, int values[]) {
        SharedPreferences zZReg = context.getSharedPreferences("GD7", 0);
        // The length of values decides how many slots are read, so it must match the length used
        // when saving.
        for (int i = 0; i < values.length; i++) {
            // One slot per entry of values, with keys "GD7" plus the index; a slot never saved
            // reads as -1.
            values[i] = zZReg.getInt("GD7" + i, -1);  // empty value = -1
        }
    }

    private String getCachePath() {
        // Application cache directory; MainActivity.getInstance() must already return the
        // activity.
        return MainActivity.getInstance().getCacheDir().getPath();
    }

    // captureScreenshot  renders the board into a Bitmap, adds the screenshot icon and saves it as JPEG.
    // Returns the saved JPEG File, or null on failure.
    File captureScreenshot() {
        // Builds a bitmap of the root view's size, draws the reels, tile map and text layer onto
        // black, overlays the screenshot icon and writes a JPEG at quality 50 under a fixed name
        // in the cache directory, so each capture replaces the last. Any Throwable,
        // OutOfMemoryError included, makes the method return null.
        File result;
        try {
            final View rootView = MainActivity.activity.getWindow().getDecorView().getRootView();
            Bitmap createdBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(createdBitmap);
            cacheCanvas.drawColor(Color.argb(255, 0, 0, 0));  // full black alpha
            // frameCounter is shared game state, so this also restarts every animation that reads
            // it.
            GameState.frameCounter = 0;
            // Reels first so the tile map draws over them, then the text layer on top.
            GameView.boardRenderer.drawReels(cacheCanvas);
            GameView.boardRenderer.drawTileMap(cacheCanvas);
            GameView.textResources.draw(cacheCanvas, GameState.paint);

            // Scaled to 128 design pixels and stretched again by the draw below; both copies are
            // recycled afterwards.
            Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.activity.getResources(), R.drawable.screenshot_icon128);
            Bitmap icon = Bitmap.createScaledBitmap(bitmap, (int)(128 * GameState.uiScale), (int)(128 * GameState.uiScale), false);
            bitmap.recycle();
            if (icon != null) {
                srcRect.top = 0;
                srcRect.bottom = icon.getHeight();
                srcRect.left = 0;
                srcRect.right = icon.getWidth();
                // The 128-pixel icon is stretched to a 16-tile square, 9 tiles from the top and
                // left, or 19 tiles from the left when touchMode is not 0.
                dstRect.top = GameState.cellSize * 9;
                dstRect.bottom = dstRect.top + (GameState.cellSize * 16);
                dstRect.left = GameState.cellSize * 9;
                if (GameState.touchMode != 0) {dstRect.left += (float)(GameState.cellSize * 10);}
                dstRect.right = dstRect.left + (GameState.cellSize * 16);
                cacheCanvas.drawBitmap(icon, srcRect, dstRect, null);
            }
            if (icon != null) {icon.recycle();}

            new File(getCachePath(), "").mkdirs();
            File file = new File(getCachePath(), "ScramblerScrShot.jpg");
            try (FileOutputStream fileoutputstream = new FileOutputStream(file)) {
                // try-with-resources closes the stream even when compress throws, and that
                // exception then reaches the catch that returns null.
                createdBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileoutputstream);
                fileoutputstream.flush();
            }
            result = file;
        }
        catch (Throwable error) {
            result = null;
        }
        return result;
    }

    // Recycle bitmaps to free memory
    void recycleBitmaps() {
        // Releases eight UI bitmaps; charsetBitmap, optionArrow, videoIcon, playButton and the
        // exit and animation bitmaps are left alone. The fields still hold the recycled bitmaps,
        // so these must be reloaded before their draw methods run again.
        if (gpgsIcon != null) gpgsIcon.recycle();
        if (achievementIcon != null) achievementIcon.recycle();
        if (leaderboardIcon != null) leaderboardIcon.recycle();
        if (freeCreditButton != null) freeCreditButton.recycle();
        if (freeCreditButtonBw != null) freeCreditButtonBw.recycle();
        if (pileOfCoins != null) pileOfCoins.recycle();
        if (pileOfCoinsBw != null) pileOfCoinsBw.recycle();
        if (privacyPolicy != null) privacyPolicy.recycle();
    }
}
