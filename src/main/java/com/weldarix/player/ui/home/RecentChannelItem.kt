package com.weldarix.player.ui.home
