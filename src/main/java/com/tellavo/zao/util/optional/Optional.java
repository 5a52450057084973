/*
 * A small value holder in the style of java.util.Optional, with creation, get, isPresent, orElse
 * and value-based equality. Every empty() call returns the shared EMPTY instance, and of always
 * stores a non-null value, so a null value is the single test for emptiness.
 */
package com.tellavo.zao.util.optional;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Optional<T> {
  /**
   * The unchecked cast in empty() holds for any T because this instance carries no value.
   */
  private static final Optional<?> EMPTY = new Optional<>();
  private final T value;

  private Optional() {
    this.value = null;
  }

  public static<T> Optional<T> empty() {
    @SuppressWarnings("unchecked")
    Optional<T> t = (Optional<T>) EMPTY;
    return t;
  }

  private Optional(T value) {
    // A null argument throws NullPointerException, so of(null) fails; ofNullable is for values
    // that may be missing.
    this.value = Objects.requireNonNull(value);
  }

  public static <T> Optional<T> of(T value) {
    return new Optional<>(value);
  }

  public static <T> Optional<T> ofNullable(T value) {
    return value == null ? empty() : of(value);
  }

  // 获取值
  public T get() {
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  // 判断值是否存在
  public boolean isPresent() {
    return value != null;
  }

  // 自定义返回的默认值
  public T orElse(T other) {
    return value != null ? value : other;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Optional)) {
      return false;
    }
    Optional<?> other = (Optional<?>) obj;
    // Two empty instances are equal because both values are null; otherwise the wrapped values'
    // equals decides.
    return Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return value != null
        ? String.format("Optional[%s]", value)
        : "Optional.empty";
  }
}
