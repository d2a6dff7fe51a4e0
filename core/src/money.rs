//! Money and quantity text: amounts are whole minor units (centavos), quantities thousandths.
use crate::{MoneyException, MoneyStyle};

type M<T> = Result<T, MoneyException>;

pub fn default_money_style() -> crate::R<MoneyStyle> {
    Ok(MoneyStyle {
        symbol: "₱".into(),
        decimals: 2,
        thousands: true,
    })
}

fn group(digits: &str, thousands: bool) -> String {
    if !thousands {
        return digits.to_string();
    }
    let mut out = String::new();
    for (i, c) in digits.chars().enumerate() {
        if i > 0 && (digits.len() - i) % 3 == 0 {
            out.push(',');
        }
        out.push(c);
    }
    out
}

/// `value` with `scale` implied decimals, shown with `shown` decimals (rounded half up).
fn fixed(value: i64, scale: u32, shown: u32, thousands: bool) -> String {
    let neg = value < 0;
    let mut v = value.unsigned_abs() as u128;
    if shown < scale {
        let d = 10u128.pow(scale - shown);
        v = (v + d / 2) / d;
    } else {
        v *= 10u128.pow(shown - scale);
    }
    let p = 10u128.pow(shown);
    let mut s = group(&(v / p).to_string(), thousands);
    if shown > 0 {
        s += &format!(".{:0w$}", v % p, w = shown as usize);
    }
    if neg && v != 0 {
        s.insert(0, '-');
    }
    s
}

/// The sign goes before the symbol: "-₱1,234.50".
pub fn format_money(centavos: i64, style: MoneyStyle) -> crate::R<String> {
    let s = fixed(centavos, 2, style.decimals.min(6) as u32, style.thousands);
    Ok(match s.strip_prefix('-') {
        Some(rest) => format!("-{}{}", style.symbol, rest),
        None => format!("{}{}", style.symbol, s),
    })
}

pub fn to_decimal(amount: i64, scale: u8) -> crate::R<String> {
    Ok(fixed(
        amount,
        scale.min(18) as u32,
        scale.min(18) as u32,
        false,
    ))
}

/// Up to `decimals` decimals, trailing zeros dropped: 1500 -> "1.5".
pub fn format_quantity(thousandths: i64, decimals: u8) -> crate::R<String> {
    let s = fixed(thousandths, 3, decimals.min(3) as u32, false);
    Ok(if s.contains('.') {
        s.trim_end_matches('0').trim_end_matches('.').to_string()
    } else {
        s
    })
}

/// Reads "1,234.5", "-12", "₱ 3.25" into minor units at `scale` decimals.
pub fn parse_amount(text: String, scale: u8) -> M<i64> {
    let bad = || MoneyException::NotAnAmount { text: text.clone() };
    let t: String = text
        .chars()
        .filter(|c| !c.is_whitespace() && *c != ',' && *c != '₱')
        .collect();
    let (neg, t) = match t.strip_prefix('-') {
        Some(r) => (true, r),
        None => (false, t.strip_prefix('+').unwrap_or(&t)),
    };
    let (whole, frac) = t.split_once('.').unwrap_or((t, ""));
    let digits = |s: &str| s.chars().all(|c| c.is_ascii_digit());
    if (whole.is_empty() && frac.is_empty()) || !digits(whole) || !digits(frac) {
        return Err(bad());
    }
    let frac = frac.trim_end_matches('0');
    if frac.len() > scale as usize {
        return Err(MoneyException::TooManyDecimals {
            text: text.clone(),
            scale,
        });
    }
    let s = format!("{whole}{frac:0<w$}", w = scale as usize);
    let v: i64 = if s.is_empty() {
        0
    } else {
        s.parse().map_err(|_| bad())?
    };
    Ok(if neg { -v } else { v })
}
