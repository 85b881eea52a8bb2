/*
 * Defines the light and dark colour sets for a Compose theme. Each set covers the primary,
 * secondary, tertiary and error roles with their on-colours and containers, then surfaces, outline
 * and five graded surface containers, plus a success green. The two sets share names and differ
 * only by the Light or Dark suffix, so a theme can pick one set and read every role from it.
 */
package com.lanrilor.phonepad.companion.ui

import androidx.compose.ui.graphics.Color

/**
 * Each value is an ARGB hex literal; the leading FF makes it fully opaque, and every "On" colour
 * is meant for content drawn over its partner role.
 */
internal val IndigoPrimaryLight = Color(0xFF4855CE)
internal val IndigoOnPrimaryLight = Color(0xFFFFFFFF)
internal val IndigoContainerLight = Color(0xFFDEE1FF)
internal val IndigoOnContainerLight = Color(0xFF00105C)

internal val SlateSecondaryLight = Color(0xFF595D72)
internal val SlateOnSecondaryLight = Color(0xFFFFFFFF)
internal val SlateContainerLight = Color(0xFFDEE1F9)
internal val SlateOnContainerLight = Color(0xFF161B2C)

internal val VioletTertiaryLight = Color(0xFF7550A9)
internal val VioletOnTertiaryLight = Color(0xFFFFFFFF)
internal val VioletContainerLight = Color(0xFFF2DAFF)
internal val VioletOnContainerLight = Color(0xFF2C0A4A)

internal val ErrorLight = Color(0xFFBA1A1A)
internal val OnErrorLight = Color(0xFFFFFFFF)
internal val ErrorContainerLight = Color(0xFFFFDAD6)
internal val OnErrorContainerLight = Color(0xFF410002)

internal val NeutralLight = Color(0xFF1B1B21)
internal val SurfaceLight = Color(0xFFFBF8FF)
internal val OnSurfaceLight = Color(0xFF1B1B21)
internal val SurfaceVariantLight = Color(0xFFE3E1EC)
internal val OnSurfaceVariantLight = Color(0xFF46464F)
internal val OutlineLight = Color(0xFF767680)
/**
 * Light container tones darken step by step from Lowest, pure white, to Highest, which equals
 * SurfaceVariantLight.
 */
internal val SurfaceContainerLowestLight = Color(0xFFFFFFFF)
internal val SurfaceContainerLowLight = Color(0xFFF5F3FC)
internal val SurfaceContainerLight = Color(0xFFEFEDF7)
internal val SurfaceContainerHighLight = Color(0xFFE9E7F1)
internal val SurfaceContainerHighestLight = Color(0xFFE3E1EC)
/**
 * Compose's Material 3 ColorScheme has no success slot, so these stand alone; the containers are
 * private to this file.
 */
internal val SuccessLight = Color(0xFF188038)
private val SuccessContainerLight = Color(0xFFC4EED0)

internal val IndigoPrimaryDark = Color(0xFF4855CE)
internal val IndigoOnPrimaryDark = Color(0xFFFFFFFF)
/**
 * Dark containers are darker and on-container colours lighter than their light counterparts,
 * keeping text on containers readable.
 */
internal val IndigoContainerDark = Color(0xFF35409F)
internal val IndigoOnContainerDark = Color(0xFFDEE1FF)

internal val SlateSecondaryDark = Color(0xFFC2C5DD)
internal val SlateOnSecondaryDark = Color(0xFF2C3043)
internal val SlateContainerDark = Color(0xFF42465B)
internal val SlateOnContainerDark = Color(0xFFDEE1F9)

internal val VioletTertiaryDark = Color(0xFFDFB9FF)
internal val VioletOnTertiaryDark = Color(0xFF451C73)
internal val VioletContainerDark = Color(0xFF5D368D)
internal val VioletOnContainerDark = Color(0xFFF2DAFF)

internal val ErrorDark = Color(0xFFFFB4AB)
internal val OnErrorDark = Color(0xFF690005)
internal val ErrorContainerDark = Color(0xFF93000A)
internal val OnErrorContainerDark = Color(0xFFFFDAD6)

internal val SurfaceDark = Color(0xFF131318)
internal val OnSurfaceDark = Color(0xFFE4E1E9)
internal val SurfaceVariantDark = Color(0xFF47464F)
internal val OnSurfaceVariantDark = Color(0xFFC7C5D1)
internal val OutlineDark = Color(0xFF91909A)
/**
 * Dark container tones lighten step by step as the level rises, the reverse of the light set.
 */
internal val SurfaceContainerLowestDark = Color(0xFF0E0E13)
internal val SurfaceContainerLowDark = Color(0xFF1B1B21)
internal val SurfaceContainerDark = Color(0xFF1F1F25)
internal val SurfaceContainerHighDark = Color(0xFF2A292F)
internal val SurfaceContainerHighestDark = Color(0xFF35343B)
internal val SuccessDark = Color(0xFF6DD58C)
private val SuccessContainerDark = Color(0xFF155D36)
