use rpos_core::*;
use std::sync::Arc;

#[test]
fn dropdown_values_refuse_reserved_characters() {
    let dir = std::env::temp_dir().join(format!("rpos-attrs-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, 104, "test1234".into(), 1000).unwrap();
    let owner = Arc::new(device::unlock(&d, 104, "test1234".into(), 1000).unwrap());
    let a = shop::open_attributes(&owner).unwrap();
    let bad = attributes::add_value(&a, 1, "X_L".into()).unwrap();
    assert!(bad.error.is_some() && bad.values.len() == 2);
    let ok = attributes::add_value(&a, 1, "Medium".into()).unwrap();
    assert!(ok.error.is_none() && ok.values.len() == 3);
}
