package com.lanrilor.phonepad.companion.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not named here take Material 3's light defaults. The background uses the surface colour.
 */
private val LightColors = lightColorScheme(
    primary = IndigoPrimaryLight, onPrimary = IndigoOnPrimaryLight,
    primaryContainer = IndigoContainerLight, onPrimaryContainer = IndigoOnContainerLight,
    secondary = SlateSecondaryLight, onSecondary = SlateOnSecondaryLight,
    secondaryContainer = SlateContainerLight, onSecondaryContainer = SlateOnContainerLight,
    tertiary = VioletTertiaryLight, onTertiary = VioletOnTertiaryLight,
    tertiaryContainer = VioletContainerLight, onTertiaryContainer = VioletOnContainerLight,
    error = ErrorLight, onError = OnErrorLight,
    errorContainer = ErrorContainerLight, onErrorContainer = OnErrorContainerLight,
    background = SurfaceLight, onBackground = NeutralLight,
    surface = SurfaceLight, onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight, onSurfaceVariant = OnSurfaceVariantLight,
    outline = OutlineLight,
    surfaceContainerLowest = SurfaceContainerLowestLight, surfaceContainerLow = SurfaceContainerLowLight,
    surfaceContainer = SurfaceContainerLight, surfaceContainerHigh = SurfaceContainerHighLight,
    surfaceContainerHighest = SurfaceContainerHighestLight,
)

/**
 * Slots not named here take Material 3's dark defaults. As in the light scheme, the background
 * uses the surface colour.
 */
private val DarkColors = darkColorScheme(
    primary = IndigoPrimaryDark, onPrimary = IndigoOnPrimaryDark,
    primaryContainer = IndigoContainerDark, onPrimaryContainer = IndigoOnContainerDark,
    secondary = SlateSecondaryDark, onSecondary = SlateOnSecondaryDark,
    secondaryContainer = SlateContainerDark, onSecondaryContainer = SlateOnContainerDark,
    tertiary = VioletTertiaryDark, onTertiary = VioletOnTertiaryDark,
    tertiaryContainer = VioletContainerDark, onTertiaryContainer = VioletOnContainerDark,
    error = ErrorDark, onError = OnErrorDark,
    errorContainer = ErrorContainerDark, onErrorContainer = OnErrorContainerDark,
    background = SurfaceDark, onBackground = OnSurfaceDark,
    surface = SurfaceDark, onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark, onSurfaceVariant = OnSurfaceVariantDark,
    outline = OutlineDark,
    surfaceContainerLowest = SurfaceContainerLowestDark, surfaceContainerLow = SurfaceContainerLowDark,
    surfaceContainer = SurfaceContainerDark, surfaceContainerHigh = SurfaceContainerHighDark,
    surfaceContainerHighest = SurfaceContainerHighestDark,
)

/**
 * There is no system dark-mode detection here. Each window passes its own darkTheme, so all of
 * them must be given the same flag to match.
 */
@Composable
fun PhonePadDesktopTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
