package com.here.android.mpa.search;

import app.geo.core.search.data.RequestCardTicketTask;

/**
 * A link that carries a title and a URL.
 */
public class CreateLink extends Link {

  CreateLink(RequestCardTicketTask requestCardTicketTask) {
    super(requestCardTicketTask);
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (CreateLink.class != object.getClass()) {
      return false;
    }
    // Compares the wrapped task against the other link's task.
    return task.equals(((CreateLink) object).task);
  }

  @Override
  public String getTitle() {
    return task.getTitle();
  }

  /**
   * Returns the URL of this {@link com.here.android.mpa.search.CreateLink}.
   *
   * @return the URL of this {@link com.here.android.mpa.search.CreateLink}
   */
  public String getUrl() {
    return task.getUrl();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // The task null check keeps hashCode from throwing; the result is 31 plus the task's hash, or
    // 31 when there is no task.
    result = prime * result + ((task == null) ? 0 : task.hashCode());
    return result;
  }
}
