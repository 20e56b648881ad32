/** The game's frames are drawn for real, so that tests and the start command can look at them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.melnedor.scrambler;

import org.robolectric.annotation.GraphicsMode;
