package com.aldenix.core.managers
