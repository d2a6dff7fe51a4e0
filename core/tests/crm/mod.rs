use rpos_core::*;
use std::sync::Arc;

/// A fresh test shop signed in as `person` (104 owner, 1 cashier, 112 purchaser, 113 support).
pub fn shop(tag: &str, person: i64) -> Arc<Shop> {
    let dir = std::env::temp_dir().join(format!("rpos-crm-{tag}-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, person, "test1234".into(), 1000).unwrap();
    Arc::new(device::unlock(&d, person, "test1234".into(), 1000).unwrap())
}
