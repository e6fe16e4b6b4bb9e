package com.weldarix.player.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * One shared instance per item-content lambda, created once with this object, so list items reuse
 * these rather than building new lambdas on each composition.
 */
public object `ComposableSingletons$SettingsScreenKt` {
  /**
   * The first argument is the Compose group key and must stay distinct across entries. Passing
   * false means the instance is not tracked, since its block is never swapped.
   */
  internal val `lambda$1092034804`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1092034804, false, SettingsScreenKtLambda1092034804) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$747761248`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(747761248, false, SettingsScreenKtLambda747761248) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$1653332995`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1653332995, false, SettingsScreenKtLambda1653332995) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$1891180227`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1891180227, false, SettingsScreenKtLambda1891180227) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$636749887`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(636749887, false, SettingsScreenKtLambda636749887) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The key is negative. The property name writes the minus as an underscore and the block name
   * drops it, so only the argument carries the sign.
   */
  internal val `lambda$_314462140`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-314462140, false, SettingsScreenKtLambda314462140) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$_1065993394`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1065993394, false, SettingsScreenKtLambda1065993394) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$445672099`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(445672099, false, SettingsScreenKtLambda445672099) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val `lambda$_1568892480`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1568892480, false, SettingsScreenKtLambda1568892480) as Function3<LazyItemScope, Composer, Int, Unit>
}
