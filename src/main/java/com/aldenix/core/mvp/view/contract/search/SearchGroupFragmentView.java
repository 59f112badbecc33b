/*
 * Covers group search screens; it adds nothing to the shared search contract.
 */
package com.aldenix.core.mvp.view.contract.search;

public interface SearchGroupFragmentView extends SearchBaseFragmentView {
}
